// Stand-in for Minecraft 1.20.1: LeavesBlock, leaves, persistent when placed by a player.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.*;

public class LeavesBlock extends Block {
    public static final BooleanProperty f_54419_ = BlockStateProperties.PERSISTENT;
    public static final IntegerProperty f_54418_ = BlockStateProperties.DISTANCE;

    /**
     * No decay is coded here, whereas vanilla leaves far from logs decay on random ticks.
     */
    public LeavesBlock(BlockBehaviour.Properties properties) { super(properties); }
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54418_, f_54419_, BlockStateProperties.f_61362_);
    }
}
