// Stand-in for Minecraft 1.20.1: NbtIo, a compound tag read from and written to a gzipped NBT file.
package net.minecraft.nbt;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() {}

    /** readCompressed: the file's compound tag. */
    public static CompoundTag readCompressed(Path file) throws IOException {
        try (DataInputStream in = new DataInputStream(new GZIPInputStream(Files.newInputStream(file)))) {
            // Reads and writes the bare compound body, without the root type byte and empty name
            // that Minecraft's NbtIo puts first.
            return (CompoundTag) Tag.read((byte) Tag.TAG_COMPOUND, in);
        }
    }

    /** writeCompressed: the tag into the file, its folder made when missing. */
    public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
        Files.createDirectories(file.getParent());
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(file)))) {
            tag.write(out);
        }
    }
}
