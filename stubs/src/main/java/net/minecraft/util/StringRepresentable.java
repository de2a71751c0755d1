// Stand-in for Minecraft 1.20.1: StringRepresentable, a value with a serialized name (block state values).
package net.minecraft.util;

public interface StringRepresentable {
    /** getSerializedName */
    String m_7912_();
}
