// Stand-in for Minecraft 1.20.1: Goal, declared as the mod calls it.
package net.minecraft.world.entity.ai.goal;

public abstract class Goal {
    public enum Flag {
        ;
    }
}
