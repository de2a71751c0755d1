// Stand-in for Minecraft 1.20.1: FlyingMob, a mob that flies (ghasts, phantoms).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class FlyingMob extends Mob {
    /**
     * Unlike the game's FlyingMob, there is no flying movement and no immunity to fall damage
     * here.
     */
    protected FlyingMob(EntityType<? extends FlyingMob> type, Level level) { super(type, level); }
}
