// Stand-in for Minecraft Forge 47 (1.20.1): EnderManAngerEvent, an enderman is about to anger at a player looking at it.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

@net.minecraftforge.eventbus.api.Cancelable
public class EnderManAngerEvent extends LivingEvent {
    private final Player player;

    /**
     * This takes any LivingEntity here, unlike Forge, whose constructor takes an EnderMan.
     */
    public EnderManAngerEvent(LivingEntity enderman, Player player) {
        super(enderman);
        this.player = player;
    }

    public Player getPlayer() { return player; }
}
