// Stand-in for Minecraft 1.20.1: BlockGetter, read access to block states and block entities.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public interface BlockGetter {
    BlockState m_8055_(BlockPos pos);
    default BlockState getBlockState(BlockPos pos) { return m_8055_(pos); }
    BlockEntity m_7702_(BlockPos pos);
    default BlockEntity getBlockEntity(BlockPos pos) { return m_7702_(pos); }
    /**
     * Vanilla leaves this to implementers; here it defaults to the block state's fluid.
     */
    default FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60819_(); }
    default FluidState getFluidState(BlockPos pos) { return m_6425_(pos); }
}
