// Stand-in for Minecraft 1.20.1: AbstractFurnaceBlock, a furnace kind that is lit while burning.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public abstract class AbstractFurnaceBlock extends BaseEntityBlock {
    public static final DirectionProperty f_48683_ = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty f_48684_ = BlockStateProperties.f_61443_;

    /**
     * Sets no default state here, unlike vanilla, which starts the furnace facing north and unlit.
     */
    protected AbstractFurnaceBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_48683_, f_48684_); }
    @Override public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }
}
