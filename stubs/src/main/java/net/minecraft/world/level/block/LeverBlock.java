// Stand-in for Minecraft 1.20.1: LeverBlock, a lever, powered when on.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.*;

public class LeverBlock extends Block {
    /**
     * Vanilla levers also have an attach-face property, which is not declared here.
     */
    public LeverBlock(BlockBehaviour.Properties properties) { super(properties); }
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.POWERED);
    }
}
