// Stand-in for Minecraft 1.20.1: Biome, a biome (here it has no climate data).
package net.minecraft.world.level.biome;

public class Biome {
}
