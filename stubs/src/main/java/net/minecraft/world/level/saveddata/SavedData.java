// Stand-in for Minecraft 1.20.1: SavedData, a level's data that is written to its own NBT file when dirty.
package net.minecraft.world.level.saveddata;

import java.io.File;
import java.io.IOException;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

public abstract class SavedData {
    private boolean dirty;

    /** Writes the data into the tag; a subclass overrides this or save (each calls the other). */
    public CompoundTag m_7176_(CompoundTag tag) { return save(tag); }
    public CompoundTag save(CompoundTag tag) { return m_7176_(tag); }
    public void m_77762_() { m_77760_(true); }
    public void setDirty() { m_77762_(); }
    public void m_77760_(boolean dirty) { this.dirty = dirty; }
    public boolean m_77764_() { return dirty; }

    /** Writes {data: ..., DataVersion} gzipped to the file when dirty, then clears the flag. */
    public void m_77757_(File file) {
        if (!m_77764_()) return;
        CompoundTag root = new CompoundTag();
        root.m_128365_("data", m_7176_(new CompoundTag()));
        root.m_128405_("DataVersion", 3465);
        try {
            NbtIo.writeCompressed(root, file.toPath());
        } catch (IOException e) {
            org.slf4j.LoggerFactory.getLogger(SavedData.class).error("Could not save data {}", this, e);
        }
        m_77760_(false);
    }
}
