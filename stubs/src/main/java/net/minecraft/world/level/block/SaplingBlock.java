// Stand-in for Minecraft 1.20.1: SaplingBlock, a sapling in stage 0 or 1.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.*;

public class SaplingBlock extends Block implements BonemealableBlock {
    public static final IntegerProperty f_55973_ = BlockStateProperties.STAGE;

    /**
     * Vanilla's constructor also takes the tree grower that stage 1 hands off to, and this one
     * takes none.
     */
    public SaplingBlock(BlockBehaviour.Properties properties) { super(properties); }
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_55973_); }
    @Override public boolean m_7370_(net.minecraft.world.level.LevelReader level, net.minecraft.core.BlockPos pos, BlockState state, boolean client) { return true; }
    /** Moves to stage 1; growing a tree is world generation, which this host does not do. */
    @Override public void m_214148_(net.minecraft.server.level.ServerLevel level, net.minecraft.util.RandomSource random, net.minecraft.core.BlockPos pos, BlockState state) {
        if (state.m_61143_(f_55973_) == 0) level.m_7731_(pos, state.m_61122_(f_55973_), 4);
    }
}
