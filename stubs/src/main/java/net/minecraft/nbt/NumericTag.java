// Stand-in for Minecraft 1.20.1: NumericTag, the byte/short/int/long/float/double NBT values.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/**
 * One concrete class covers all six numeric kinds, told apart by the NBT type id (1 byte through 6
 * double), where Minecraft uses a separate subclass for each kind.
 */
public class NumericTag implements Tag {
    private final Number value;
    private final byte id;

    NumericTag(Number value, byte id) {
        this.value = value;
        this.id = id;
    }

    static NumericTag of(byte v) { return new NumericTag(v, (byte) 1); }
    static NumericTag of(short v) { return new NumericTag(v, (byte) 2); }
    static NumericTag of(int v) { return new NumericTag(v, (byte) 3); }
    static NumericTag of(long v) { return new NumericTag(v, (byte) 4); }
    static NumericTag of(float v) { return new NumericTag(v, (byte) 5); }

    public Number value() { return value; }

    @Override public byte m_7060_() { return id; }
    @Override public Tag m_6426_() { return this; }

    @Override public String m_7916_() {
        String s = value.toString();
        switch (id) {
            case 1: return s + "b";
            case 2: return s + "s";
            case 4: return s + "L";
            case 5: return s + "f";
            case 6: return s + "d";
            default: return s;
        }
    }

    @Override public void write(DataOutput out) throws IOException {
        switch (id) {
            case 1: out.writeByte(value.byteValue()); break;
            case 2: out.writeShort(value.shortValue()); break;
            case 3: out.writeInt(value.intValue()); break;
            case 4: out.writeLong(value.longValue()); break;
            case 5: out.writeFloat(value.floatValue()); break;
            default: out.writeDouble(value.doubleValue());
        }
    }

    @Override public boolean equals(Object o) {
        return o instanceof NumericTag n && n.id == id && n.value.equals(value);
    }

    @Override public int hashCode() { return value.hashCode() * 31 + id; }

    @Override public String toString() { return m_7916_(); }
}
