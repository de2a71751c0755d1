// Stand-in for Minecraft 1.20.1: StringRepresentable, declared as the mod calls it.
package net.minecraft.util;

public interface StringRepresentable {
}
