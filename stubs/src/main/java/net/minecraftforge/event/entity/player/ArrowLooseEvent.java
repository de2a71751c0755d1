// Stand-in for Minecraft Forge 47 (1.20.1): ArrowLooseEvent, a player releases a drawn bow (charge may change).
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

@net.minecraftforge.eventbus.api.Cancelable
public class ArrowLooseEvent extends PlayerEvent {
    private final Level level;
    private int charge;

    /**
     * bow and hasAmmo are dropped here, unlike Forge, which exposes them through getBow and
     * hasAmmo.
     */
    public ArrowLooseEvent(Player player, ItemStack bow, Level level, int charge, boolean hasAmmo) {
        super(player);
        this.level = level;
        this.charge = charge;
    }

    public Level getLevel() { return level; }
    public int getCharge() { return charge; }
    public void setCharge(int charge) { this.charge = charge; }
}
