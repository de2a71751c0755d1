// Stand-in for Minecraft 1.20.1: WrappedGoal, declared as the mod calls it.
package net.minecraft.world.entity.ai.goal;

public class WrappedGoal extends Goal {
}
