// Stand-in for Minecraft 1.20.1: TripWireBlock, tripwire string, which can be disarmed.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.*;

public class TripWireBlock extends Block {
    public static final BooleanProperty f_57592_ = BlockStateProperties.DISARMED;

    /**
     * Vanilla tripwire's four side-connection properties are not declared here.
     */
    public TripWireBlock(BlockBehaviour.Properties properties) { super(properties); }
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(BlockStateProperties.POWERED, BlockStateProperties.ATTACHED, f_57592_);
    }
}
