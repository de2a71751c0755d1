// Stand-in for Minecraft 1.20.1: ThrowableItemProjectile, declared as the mod calls it.
package net.minecraft.world.entity.projectile;

public abstract class ThrowableItemProjectile extends Projectile {
}
