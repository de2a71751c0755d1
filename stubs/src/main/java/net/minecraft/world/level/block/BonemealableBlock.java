// Stand-in for Minecraft 1.20.1: BonemealableBlock, a block that bone meal can grow.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.*;

public interface BonemealableBlock {
    boolean m_7370_(net.minecraft.world.level.LevelReader level, net.minecraft.core.BlockPos pos, BlockState state, boolean client);
    /**
     * Defaults to true here; vanilla leaves this abstract, so every bone-mealable block decides
     * for itself.
     */
    default boolean m_214167_(net.minecraft.world.level.Level level, net.minecraft.util.RandomSource random, net.minecraft.core.BlockPos pos, BlockState state) { return true; }
    void m_214148_(net.minecraft.server.level.ServerLevel level, net.minecraft.util.RandomSource random, net.minecraft.core.BlockPos pos, BlockState state);
}
