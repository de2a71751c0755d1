// Stand-in for Minecraft 1.20.1: LevelReader, read access to a level's blocks, heights and dimension.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;

public interface LevelReader extends BlockGetter {
    boolean m_5776_();
    default boolean isClientSide() { return m_5776_(); }
    DimensionType m_6042_();
    default DimensionType dimensionType() { return m_6042_(); }
    int m_6924_(Heightmap.Types type, int x, int z);
    default int getHeight(Heightmap.Types type, int x, int z) { return m_6924_(type, x, z); }
    default boolean m_46859_(BlockPos pos) { return m_8055_(pos).m_60795_(); }
    default boolean isEmptyBlock(BlockPos pos) { return m_46859_(pos); }
    default int m_141937_() { return m_6042_().f_156647_(); }
    default int getMinBuildHeight() { return m_141937_(); }
    default int m_141928_() { return m_6042_().f_156648_(); }
    default int m_151558_() { return m_141937_() + m_141928_(); }
    default int getMaxBuildHeight() { return m_151558_(); }
    default int m_151560_() { return m_141937_() >> 4; }
    default boolean m_151570_(BlockPos pos) { return pos.getY() < m_141937_() || pos.getY() >= m_151558_(); }
    default boolean isOutsideBuildHeight(BlockPos pos) { return m_151570_(pos); }
    /**
     * In this stub any position inside the build height counts as having a loaded chunk, unlike
     * Minecraft, where hasChunkAt checks that the chunk holding the position is actually loaded.
     */
    default boolean m_46805_(BlockPos pos) { return !m_151570_(pos); }
    default boolean hasChunkAt(BlockPos pos) { return m_46805_(pos); }
    default int m_5736_() { return 63; }
    default int getSeaLevel() { return m_5736_(); }
}
