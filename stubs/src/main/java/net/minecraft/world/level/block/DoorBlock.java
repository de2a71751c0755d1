// Stand-in for Minecraft 1.20.1: DoorBlock, a two-block-tall door that opens.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.*;

public class DoorBlock extends Block {
    public static final EnumProperty<DoubleBlockHalf> f_52730_ = BlockStateProperties.DOUBLE_BLOCK_HALF;
    public static final BooleanProperty f_52727_ = BlockStateProperties.f_61446_;

    /**
     * No hinge property is declared here, though vanilla doors also carry one.
     */
    public DoorBlock(BlockBehaviour.Properties properties) { super(properties); }
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_52730_, BlockStateProperties.HORIZONTAL_FACING, f_52727_, BlockStateProperties.POWERED);
    }
}
