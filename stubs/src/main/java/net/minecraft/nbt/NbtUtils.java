// Stand-in for Minecraft 1.20.1: NbtUtils, declared as the mod calls it.
package net.minecraft.nbt;

public class NbtUtils {
}
