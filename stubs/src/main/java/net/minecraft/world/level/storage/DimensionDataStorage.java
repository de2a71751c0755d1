// Stand-in for Minecraft 1.20.1: DimensionDataStorage, a level's SavedData by name, each kept in data/<name>.dat.
package net.minecraft.world.level.storage;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    private final File dataFolder;

    public DimensionDataStorage(File dataFolder) { this.dataFolder = dataFolder; }

    private File file(String name) { return new File(dataFolder, name + ".dat"); }

    /** The named data: cached, else read from its file, else made new (and cached). */
    public synchronized <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        T found = m_164858_(load, name);
        if (found != null) return found;
        T made = create.get();
        m_164855_(name, made);
        return made;
    }
    public <T extends SavedData> T computeIfAbsent(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        return m_164861_(load, create, name);
    }
    @SuppressWarnings("unchecked")
    public synchronized <T extends SavedData> T m_164858_(Function<CompoundTag, T> load, String name) {
        SavedData data = cache.get(name);
        if (data == null && !cache.containsKey(name)) {
            CompoundTag tag = read(name);
            if (tag != null) data = load.apply(tag.m_128469_("data"));
            cache.put(name, data);
        }
        return (T) data;
    }
    public synchronized void m_164855_(String name, SavedData data) { cache.put(name, data); }
    public synchronized void m_78151_() {
        cache.forEach((name, data) -> { if (data != null) data.m_77757_(file(name)); });
    }
    public void save() { m_78151_(); }

    private CompoundTag read(String name) {
        File f = file(name);
        if (!f.isFile()) return null;
        try {
            // Reads the tag as stored, where Minecraft first brings older data up to the current
            // version with its data fixer.
            return NbtIo.readCompressed(f.toPath());
        } catch (IOException | RuntimeException e) {
            org.slf4j.LoggerFactory.getLogger(DimensionDataStorage.class).error("Error loading saved data: {}", name, e);
            return null;
        }
    }
}
