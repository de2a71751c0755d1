// Stand-in for Minecraft 1.20.1: DoubleBlockHalf, which half of a two-block-tall block.
package net.minecraft.world.level.block.state.properties;

public enum DoubleBlockHalf implements net.minecraft.util.StringRepresentable {
    UPPER, LOWER;

    public String m_7912_() { return this == UPPER ? "upper" : "lower"; }
    @Override public String toString() { return m_7912_(); }
}
