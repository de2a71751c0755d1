// Stand-in for Minecraft 1.20.1: Tag, the NBT value (type id, copy, text form, binary form).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    int TAG_COMPOUND = 10;

    /** getId */
    byte m_7060_();

    /** copy */
    Tag m_6426_();

    /** getAsString */
    String m_7916_();

    void write(DataOutput out) throws IOException;

    static Tag read(byte id, DataInput in) throws IOException {
        switch (id) {
            case 1: return NumericTag.of(in.readByte());
            case 2: return NumericTag.of(in.readShort());
            case 3: return NumericTag.of(in.readInt());
            case 4: return NumericTag.of(in.readLong());
            case 5: return NumericTag.of(in.readFloat());
            case 6: return DoubleTag.m_128500_(in.readDouble());
            case 8: return StringTag.m_129297_(in.readUTF());
            case 9: {
                ListTag list = new ListTag();
                byte type = in.readByte();
                int n = in.readInt();
                for (int i = 0; i < n; i++) list.add(read(type, in));
                return list;
            }
            case 10: {
                CompoundTag tag = new CompoundTag();
                byte type;
                while ((type = in.readByte()) != 0) {
                    String key = in.readUTF();
                    tag.m_128365_(key, read(type, in));
                }
                return tag;
            }
            case 11: case 12: {
                int n = in.readInt();
                long[] v = new long[n];
                for (int i = 0; i < n; i++) v[i] = id == 11 ? in.readInt() : in.readLong();
                if (id == 12) return new LongArrayTag(v);
                int[] iv = new int[n];
                for (int i = 0; i < n; i++) iv[i] = (int) v[i];
                return new IntArrayTag(iv);
            }
            // Ids 0 and 7 land here, so a byte array fails to read, though Minecraft reads it. No
            // size or depth limit is kept either, unlike Minecraft's NbtAccounter.
            default: throw new IOException("Unknown NBT tag type " + id);
        }
    }
}
