// Stand-in for Minecraft 1.20.1: MultiPackResourceManager, the server's data: data/** on the class path (the
// mod's and the stand-in's resources) with the run's extra data folder (system property pathcraft.dataDir)
// on top. reload(listeners) is how the server runs its reload listeners (and reloads tags) over it.
package net.minecraft.server.packs.resources;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackFiles;
import net.minecraft.tags.TagData;
import net.minecraft.util.profiling.ProfilerFiller;

public class MultiPackResourceManager implements ResourceManager {
    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(MultiPackResourceManager.class);

    private final Map<ResourceLocation, List<Resource>> files = new TreeMap<>(
            (a, b) -> a.toString().compareTo(b.toString()));

    /** Reads the file list now; the files themselves are opened when asked for. */
    public MultiPackResourceManager() {
        for (Map.Entry<String, List<PackFiles.Opener>> e : PackFiles.list("data").entrySet()) {
            String[] parts = e.getKey().split("/", 3); // data, namespace, path
            if (parts.length < 3) continue;
            ResourceLocation id = ResourceLocation.m_135820_(parts[1] + ":" + parts[2]);
            if (id == null) {
                LOGGER.warn("Invalid path in datapack: {}, ignoring", e.getKey());
                continue;
            }
            List<Resource> copies = new ArrayList<>();
            for (PackFiles.Opener opener : e.getValue()) copies.add(new Resource("file/" + parts[1], opener));
            files.put(id, copies);
        }
    }

    /** Loads tags, then runs each listener (prepare then apply) in order, as a server start or /reload does. */
    public void reload(List<? extends PreparableReloadListener> listeners) {
        TagData.load(this);
        for (PreparableReloadListener listener : listeners) listener.reloadNow(this, ProfilerFiller.EMPTY);
    }

    @Override public Optional<Resource> m_213713_(ResourceLocation id) {
        List<Resource> stack = files.get(id);
        return stack == null ? Optional.empty() : Optional.of(stack.get(stack.size() - 1));
    }

    @Override public List<Resource> m_213829_(ResourceLocation id) { return files.getOrDefault(id, List.of()); }

    @Override public Map<ResourceLocation, Resource> m_214159_(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> out = new TreeMap<>();
        m_214160_(path, filter).forEach((id, stack) -> out.put(id, stack.get(stack.size() - 1)));
        return out;
    }

    @Override public Map<ResourceLocation, List<Resource>> m_214160_(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, List<Resource>> out = new TreeMap<>();
        String prefix = path.endsWith("/") ? path : path + "/";
        files.forEach((id, stack) -> {
            if (id.m_135815_().startsWith(prefix) && filter.test(id)) out.put(id, stack);
        });
        return out;
    }
}
