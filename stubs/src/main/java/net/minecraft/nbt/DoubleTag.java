// Stand-in for Minecraft 1.20.1: DoubleTag, a double NBT value.
package net.minecraft.nbt;

public class DoubleTag extends NumericTag implements Tag {
    private DoubleTag(double v) { super(v, (byte) 6); }

    /** valueOf */
    public static DoubleTag m_128500_(double v) { return new DoubleTag(v); }
}
