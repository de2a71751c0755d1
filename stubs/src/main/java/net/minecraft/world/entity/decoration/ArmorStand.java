// Stand-in for Minecraft 1.20.1: ArmorStand, declared as the mod calls it.
package net.minecraft.world.entity.decoration;

public class ArmorStand extends net.minecraft.world.entity.LivingEntity {
}
