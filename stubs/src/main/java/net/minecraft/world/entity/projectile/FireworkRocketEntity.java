// Stand-in for Minecraft 1.20.1: FireworkRocketEntity, declared as the mod calls it.
package net.minecraft.world.entity.projectile;

public class FireworkRocketEntity extends Projectile {
}
