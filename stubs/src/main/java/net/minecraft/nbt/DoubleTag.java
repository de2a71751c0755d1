// Stand-in for Minecraft 1.20.1: DoubleTag, declared as the mod calls it.
package net.minecraft.nbt;

public class DoubleTag implements Tag {
}
