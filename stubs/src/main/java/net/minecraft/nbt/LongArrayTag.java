// Stand-in for Minecraft 1.20.1: LongArrayTag, declared as the mod calls it.
package net.minecraft.nbt;

public class LongArrayTag implements Tag {
}
