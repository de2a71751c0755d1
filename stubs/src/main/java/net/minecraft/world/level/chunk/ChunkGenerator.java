// Stand-in for Minecraft 1.20.1: ChunkGenerator, declared as the mod calls it.
package net.minecraft.world.level.chunk;

/**
 * Declares no members, unlike Minecraft's ChunkGenerator, which has abstract generation methods.
 */
public abstract class ChunkGenerator {
}
