// Stand-in for Minecraft 1.20.1: Tag, declared as the mod calls it.
package net.minecraft.nbt;

public interface Tag {
}
