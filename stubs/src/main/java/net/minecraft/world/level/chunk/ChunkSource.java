// Stand-in for Minecraft 1.20.1: ChunkSource, hands out a level's loaded chunks.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.Level;

/**
 * Concrete and built from a level here, unlike Minecraft's abstract ChunkSource.
 */
public class ChunkSource {
    protected final Level level;

    public ChunkSource(Level level) { this.level = level; }

    /** The chunk if it is loaded, else null. */
    public LevelChunk m_7131_(int x, int z) { return level.chunkIfLoaded(x, z); }
    public LevelChunk getChunkNow(int x, int z) { return m_7131_(x, z); }
}
