// Stand-in for Minecraft 1.20.1: AbstractArrow, declared as the mod calls it.
package net.minecraft.world.entity.projectile;

public abstract class AbstractArrow extends Projectile {
    public enum Pickup {
        ;
    }
}
