// Stand-in for Minecraft 1.20.1: StringTag, declared as the mod calls it.
package net.minecraft.nbt;

public class StringTag implements Tag {
}
