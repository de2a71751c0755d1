// Stand-in for Minecraft 1.20.1: Stats, declared as the mod calls it.
package net.minecraft.stats;

public class Stats {
}
