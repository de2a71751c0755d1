// Stand-in for Minecraft 1.20.1: GrassBlock, grass on dirt.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.*;

public class GrassBlock extends Block implements BonemealableBlock {
    public GrassBlock(BlockBehaviour.Properties properties) { super(properties); }
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(BlockStateProperties.SNOWY); }
    @Override public boolean m_7370_(net.minecraft.world.level.LevelReader level, net.minecraft.core.BlockPos pos, BlockState state, boolean client) {
        return level.m_8055_(pos.m_7494_()).m_60795_();
    }
    /** Grass (the plant) sprouts on the air block above. */
    @Override public void m_214148_(net.minecraft.server.level.ServerLevel level, net.minecraft.util.RandomSource random, net.minecraft.core.BlockPos pos, BlockState state) {
        // Only the single block above is filled, whereas vanilla bone meal spreads grass and
        // flowers over the blocks around it.
        if (level.m_8055_(pos.m_7494_()).m_60795_()) level.m_7731_(pos.m_7494_(), Blocks.f_50034_.m_49966_(), 3);
    }
}
