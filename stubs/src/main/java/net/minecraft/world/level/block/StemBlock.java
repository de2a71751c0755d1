// Stand-in for Minecraft 1.20.1: StemBlock, a melon or pumpkin stem aging 0 to 7.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.*;

public class StemBlock extends Block implements BonemealableBlock {
    public static final IntegerProperty f_57013_ = BlockStateProperties.AGE_7;

    public StemBlock(BlockBehaviour.Properties properties) { super(properties); }
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_57013_); }
    @Override public boolean m_7370_(net.minecraft.world.level.LevelReader level, net.minecraft.core.BlockPos pos, BlockState state, boolean client) {
        return state.m_61143_(f_57013_) != 7;
    }
    @Override public void m_214148_(net.minecraft.server.level.ServerLevel level, net.minecraft.util.RandomSource random, net.minecraft.core.BlockPos pos, BlockState state) {
        // Bone meal always adds exactly 2 here, so 3 becomes 5, while vanilla adds 2 to 5 and
        // tries to grow fruit at 7.
        level.m_7731_(pos, state.m_61124_(f_57013_, Math.min(7, state.m_61143_(f_57013_) + 2)), 2);
    }
}
