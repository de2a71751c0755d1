// Stand-in for Minecraft 1.20.1: FlatLevelSource, declared as the mod calls it.
package net.minecraft.world.level.levelgen;

public class FlatLevelSource extends net.minecraft.world.level.chunk.ChunkGenerator {
}
