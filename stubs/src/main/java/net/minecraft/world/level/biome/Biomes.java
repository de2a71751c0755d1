// Stand-in for Minecraft 1.20.1: Biomes, declared as the mod calls it.
package net.minecraft.world.level.biome;

public class Biomes {
}
