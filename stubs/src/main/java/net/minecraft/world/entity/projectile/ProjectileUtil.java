// Stand-in for Minecraft 1.20.1: ProjectileUtil, declared as the mod calls it.
package net.minecraft.world.entity.projectile;

public class ProjectileUtil {
}
