// Stand-in for Minecraft 1.20.1: ThrownPotion, declared as the mod calls it.
package net.minecraft.world.entity.projectile;

public class ThrownPotion extends ThrowableItemProjectile {
}
