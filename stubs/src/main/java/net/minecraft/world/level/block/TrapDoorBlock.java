// Stand-in for Minecraft 1.20.1: TrapDoorBlock, a trapdoor that opens.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.*;

public class TrapDoorBlock extends Block {
    /**
     * Vanilla trapdoors also have a top-or-bottom half property, which is not declared here.
     */
    public TrapDoorBlock(BlockBehaviour.Properties properties) { super(properties); }
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.f_61446_, BlockStateProperties.POWERED, BlockStateProperties.f_61362_);
    }
}
