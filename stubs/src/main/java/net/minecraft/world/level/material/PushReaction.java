// Stand-in for Minecraft 1.20.1: PushReaction, declared as the mod calls it.
package net.minecraft.world.level.material;

public enum PushReaction {
    ;
}
