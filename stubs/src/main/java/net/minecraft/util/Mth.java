// Stand-in for Minecraft 1.20.1: Mth, declared as the mod calls it.
package net.minecraft.util;

public class Mth {
}
