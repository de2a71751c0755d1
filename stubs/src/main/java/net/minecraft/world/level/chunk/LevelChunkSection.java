// Stand-in for Minecraft 1.20.1: LevelChunkSection, a view of one 16x16x16 cube of a chunk.
package net.minecraft.world.level.chunk;

import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private final Level level;
    private final ChunkPos chunk;
    private final int sectionY;

    LevelChunkSection(Level level, ChunkPos chunk, int sectionY) { this.level = level; this.chunk = chunk; this.sectionY = sectionY; }

    /** The state at local coordinates 0-15. */
    public BlockState m_62982_(int x, int y, int z) {
        return level.m_8055_(new BlockPos(chunk.m_45604_() + x, (sectionY << 4) + y, chunk.m_45605_() + z));
    }
    public boolean m_188008_() { return !m_63002_(s -> !s.m_60795_()); }
    /** Whether any state in the section passes the test. */
    public boolean m_63002_(Predicate<BlockState> test) {
        // Tests all 4096 states exactly, where Minecraft asks the section's palette, which may
        // still list states no longer present.
        for (int y = 0; y < 16; y++)
            for (int z = 0; z < 16; z++)
                for (int x = 0; x < 16; x++)
                    if (test.test(m_62982_(x, y, z))) return true;
        return false;
    }
}
