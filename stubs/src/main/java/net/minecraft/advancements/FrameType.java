// Stand-in for Minecraft 1.20.1: FrameType, declared as the mod calls it.
package net.minecraft.advancements;

public enum FrameType {
    ;
}
