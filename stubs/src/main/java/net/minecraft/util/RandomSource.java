// Stand-in for Minecraft 1.20.1: RandomSource, declared as the mod calls it.
package net.minecraft.util;

public interface RandomSource {
}
