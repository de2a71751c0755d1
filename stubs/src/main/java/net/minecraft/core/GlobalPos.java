// Stand-in for Minecraft 1.20.1: GlobalPos, a block position in a named dimension.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public final class GlobalPos {
    private final ResourceKey<Level> dimension;
    private final BlockPos pos;

    private GlobalPos(ResourceKey<Level> dimension, BlockPos pos) { this.dimension = dimension; this.pos = pos; }

    public static GlobalPos m_122643_(ResourceKey<Level> dimension, BlockPos pos) { return new GlobalPos(dimension, pos.m_7949_()); }
    public static GlobalPos of(ResourceKey<Level> dimension, BlockPos pos) { return m_122643_(dimension, pos); }
    public ResourceKey<Level> m_122640_() { return dimension; }
    public ResourceKey<Level> dimension() { return m_122640_(); }
    public BlockPos m_122646_() { return pos; }
    public BlockPos pos() { return m_122646_(); }

    @Override public boolean equals(Object o) { return o instanceof GlobalPos g && g.dimension.equals(dimension) && g.pos.equals(pos); }
    @Override public int hashCode() { return 31 * dimension.hashCode() + pos.hashCode(); }
    @Override public String toString() { return dimension + " " + pos; }
}
