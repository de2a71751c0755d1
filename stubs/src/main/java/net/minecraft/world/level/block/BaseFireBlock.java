// Stand-in for Minecraft 1.20.1: BaseFireBlock, fire (and the rules for where it may be lit).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BaseFireBlock extends Block {
    protected BaseFireBlock(BlockBehaviour.Properties properties) { super(properties.m_60910_().m_60966_().m_60953_(s -> 15)); }

    /** Soul fire over soul sand or soul soil, plain fire elsewhere. */
    public static BlockState m_49245_(BlockGetter level, BlockPos pos) {
        BlockState below = level.m_8055_(pos.m_7495_());
        return below.m_60713_(Blocks.f_50135_) || below.m_60713_(Blocks.SOUL_SOIL)
                ? Blocks.SOUL_FIRE.m_49966_() : Blocks.FIRE.m_49966_();
    }
    public static BlockState getState(BlockGetter level, BlockPos pos) { return m_49245_(level, pos); }
    /** Fire may be lit in an empty space. */
    public static boolean m_49255_(Level level, BlockPos pos, Direction facing) {
        // Only checks for an empty space here, while vanilla also needs the fire to survive at
        // that spot or a portal to be able to form there.
        return level.m_8055_(pos).m_60795_();
    }
}
