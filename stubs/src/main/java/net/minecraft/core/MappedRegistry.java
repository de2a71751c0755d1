// Stand-in for Minecraft 1.20.1: MappedRegistry, a plain registry of values by id (the data-driven ones).
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    public synchronized void register(ResourceLocation id, T value) { byId.put(id, value); }
    public ResourceKey<? extends Registry<T>> key() { return key; }
    @Override public synchronized ResourceLocation m_7981_(T value) {
        for (Map.Entry<ResourceLocation, T> e : byId.entrySet()) if (e.getValue() == value) return e.getKey();
        return null;
    }
    @Override public synchronized T m_7745_(ResourceLocation id) { return byId.get(id); }
    /**
     * A snapshot copied under the lock, blind to later registrations; the game returns a live
     * unmodifiable view.
     */
    public synchronized java.util.Set<ResourceLocation> keySet() { return java.util.Set.copyOf(byId.keySet()); }
}
