// Stand-in for Minecraft 1.20.1: LevelChunk, declared as the mod calls it.
package net.minecraft.world.level.chunk;

public class LevelChunk {
}
