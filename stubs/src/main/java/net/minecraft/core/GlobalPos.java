// Stand-in for Minecraft 1.20.1: GlobalPos, declared as the mod calls it.
package net.minecraft.core;

public class GlobalPos {
}
