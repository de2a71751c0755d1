// Stand-in for Minecraft 1.20.1: AvoidEntityGoal, declared as the mod calls it.
package net.minecraft.world.entity.ai.goal;

public class AvoidEntityGoal<T extends net.minecraft.world.entity.LivingEntity> extends Goal {
}
