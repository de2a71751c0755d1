// Stand-in for Minecraft 1.20.1: Projectile, declared as the mod calls it.
package net.minecraft.world.entity.projectile;

public abstract class Projectile extends net.minecraft.world.entity.Entity {
}
