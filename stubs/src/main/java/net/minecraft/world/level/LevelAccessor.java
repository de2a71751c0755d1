// Stand-in for Minecraft 1.20.1: LevelAccessor, read and write access to a level's blocks.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelAccessor extends LevelReader {
    boolean m_7731_(BlockPos pos, BlockState state, int flags);
    default boolean setBlock(BlockPos pos, BlockState state, int flags) { return m_7731_(pos, state, flags); }
    boolean m_7471_(BlockPos pos, boolean moving);
    default boolean removeBlock(BlockPos pos, boolean moving) { return m_7471_(pos, moving); }
    long m_46467_();
    default long getGameTime() { return m_46467_(); }
}
