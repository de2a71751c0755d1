// Stand-in for Minecraft Forge 47 (1.20.1): CriticalHitEvent, whether a player's attack is a critical hit
// (ALLOW forces, DENY prevents, DEFAULT keeps vanilla's decision).
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

@net.minecraftforge.eventbus.api.HasResult
public class CriticalHitEvent extends PlayerEvent {
    private final Entity target;
    private final boolean vanillaCritical;

    /**
     * damageModifier is dropped here, unlike Forge, where listeners can read and set the damage
     * modifier.
     */
    public CriticalHitEvent(Player player, Entity target, float damageModifier, boolean vanillaCritical) {
        super(player);
        this.target = target;
        this.vanillaCritical = vanillaCritical;
    }

    public Entity getTarget() { return target; }
    public boolean isVanillaCritical() { return vanillaCritical; }
}
