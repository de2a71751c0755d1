// Stand-in for Minecraft 1.20.1: FireworkRocketEntity, a flying firework (also elytra boosts).
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * The stub has no behaviour of its own: it neither explodes nor boosts a gliding player as the
 * game's rocket does.
 */
public class FireworkRocketEntity extends Projectile {
    public FireworkRocketEntity(EntityType<? extends FireworkRocketEntity> type, Level level) { super(type, level); }
}
