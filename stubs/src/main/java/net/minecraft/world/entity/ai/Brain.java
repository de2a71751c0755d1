// Stand-in for Minecraft 1.20.1: Brain, declared as the mod calls it.
package net.minecraft.world.entity.ai;

public class Brain<E extends net.minecraft.world.entity.LivingEntity> {
}
