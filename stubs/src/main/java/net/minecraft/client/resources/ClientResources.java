// Stand-in for Minecraft 1.20.1: the client's resource manager, over assets/** on the class path.
package net.minecraft.client.resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackFiles;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public class ClientResources implements ResourceManager {
    private final Map<ResourceLocation, List<Resource>> files = new TreeMap<>();

    public ClientResources() {
        for (Map.Entry<String, List<PackFiles.Opener>> e : PackFiles.list("assets").entrySet()) {
            String[] parts = e.getKey().split("/", 3); // assets, namespace, path
            if (parts.length < 3) continue;
            ResourceLocation id = ResourceLocation.m_135820_(parts[1] + ":" + parts[2]);
            if (id == null) continue;
            List<Resource> copies = new ArrayList<>();
            for (PackFiles.Opener opener : e.getValue()) copies.add(new Resource("file/" + parts[1], opener));
            files.put(id, copies);
        }
    }

    @Override
    public Optional<Resource> m_213713_(ResourceLocation id) {
        List<Resource> stack = files.get(id);
        return stack == null ? Optional.empty() : Optional.of(stack.get(stack.size() - 1));
    }

    @Override
    public List<Resource> m_213829_(ResourceLocation id) {
        return files.getOrDefault(id, Collections.emptyList());
    }

    @Override
    public Map<ResourceLocation, Resource> m_214159_(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> out = new TreeMap<>();
        m_214160_(path, filter).forEach((id, stack) -> out.put(id, stack.get(stack.size() - 1)));
        return out;
    }

    @Override
    public Map<ResourceLocation, List<Resource>> m_214160_(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, List<Resource>> out = new TreeMap<>();
        String prefix = path.endsWith("/") ? path : path + "/";
        files.forEach((id, stack) -> {
            if (id.m_135815_().startsWith(prefix) && filter.test(id)) out.put(id, stack);
        });
        return out;
    }
}
