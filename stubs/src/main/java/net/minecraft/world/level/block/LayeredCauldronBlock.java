// Stand-in for Minecraft 1.20.1: LayeredCauldronBlock, a cauldron filled to a level of 1 to 3.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.*;

public class LayeredCauldronBlock extends AbstractCauldronBlock {
    public static final IntegerProperty f_153514_ = BlockStateProperties.LEVEL_CAULDRON;

    /**
     * Vanilla's constructor also takes a precipitation filter and an interaction map.
     */
    public LayeredCauldronBlock(BlockBehaviour.Properties properties) { super(properties); }
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_153514_); }
}
