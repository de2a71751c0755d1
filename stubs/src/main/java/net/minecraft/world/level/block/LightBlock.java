// Stand-in for Minecraft 1.20.1: LightBlock, the invisible light block with a light level 0 to 15.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.*;

public class LightBlock extends Block {
    public static final IntegerProperty f_153657_ = BlockStateProperties.LEVEL;

    public LightBlock(BlockBehaviour.Properties properties) {
        super(properties.m_60953_(s -> s.m_61143_(f_153657_)));
        // Placed at full light and dry, as vanilla's light block is.
        m_49959_(m_49966_().m_61124_(f_153657_, 15).m_61124_(BlockStateProperties.f_61362_, false));
    }
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_153657_, BlockStateProperties.f_61362_); }
}
