// Stand-in for Minecraft 1.20.1: CompoundTag, declared as the mod calls it.
package net.minecraft.nbt;

public class CompoundTag implements Tag {
}
