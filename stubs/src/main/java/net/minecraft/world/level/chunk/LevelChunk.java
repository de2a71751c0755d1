// Stand-in for Minecraft 1.20.1: LevelChunk, a view of one 16x16 column of a level.
package net.minecraft.world.level.chunk;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;

    public LevelChunk(Level level, ChunkPos pos) { this.level = level; this.pos = pos; }

    public ChunkPos m_7697_() { return pos; }
    public ChunkPos getPos() { return m_7697_(); }
    public BlockState m_8055_(BlockPos p) { return level.m_8055_(p); }
    public BlockEntity m_7702_(BlockPos p) { return new ChunkPos(p).equals(pos) ? level.m_7702_(p) : null; }
    /** The block entities standing in this column, by position. */
    public Map<BlockPos, BlockEntity> m_62954_() {
        // Builds a fresh map on each call by scanning all of the level's block entities, where
        // Minecraft returns the chunk's own live map, so edits to this one reach nothing.
        Map<BlockPos, BlockEntity> out = new LinkedHashMap<>();
        for (BlockEntity be : level.blockEntities())
            if (new ChunkPos(be.m_58899_()).equals(pos)) out.put(be.m_58899_(), be);
        return out;
    }
    public Map<BlockPos, BlockEntity> getBlockEntities() { return m_62954_(); }
    public Set<BlockPos> m_5928_() { return m_62954_().keySet(); }
    /** One section for each 16 blocks of the level's height, bottom first. */
    public LevelChunkSection[] m_7103_() {
        int count = level.m_141928_() >> 4;
        // Makes new section views on every call, where Minecraft returns the chunk's stored array.
        LevelChunkSection[] out = new LevelChunkSection[count];
        for (int i = 0; i < count; i++) out[i] = new LevelChunkSection(level, pos, level.m_151560_() + i);
        return out;
    }
}
