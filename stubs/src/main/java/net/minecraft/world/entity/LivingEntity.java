// Stand-in for Minecraft 1.20.1: LivingEntity, declared as the mod calls it.
package net.minecraft.world.entity;

public abstract class LivingEntity extends Entity {
}
