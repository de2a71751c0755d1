// Stand-in for Minecraft Forge 47 (1.20.1): ForgeRegistry, the one registry object behind
// ForgeRegistries.X and BuiltInRegistries.x (ids kept in registration order).
package net.minecraftforge.registries;

import java.util.*;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.tags.ITag;
import net.minecraftforge.registries.tags.ITagManager;

/**
 * Here one object is both the Forge registry and the vanilla Registry, while Forge keeps the
 * vanilla registry as a separate wrapper object tied to it.
 */
public class ForgeRegistry<V> implements IForgeRegistry<V>, net.minecraft.core.Registry<V> {
    private final ResourceKey<net.minecraft.core.Registry<V>> key;
    private final ResourceLocation defaultKey;
    private final Map<ResourceLocation, V> byId = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();

    public ForgeRegistry(ResourceKey<net.minecraft.core.Registry<V>> key, ResourceLocation defaultKey) {
        this.key = key;
        this.defaultKey = defaultKey;
    }

    @Override public ResourceKey<net.minecraft.core.Registry<V>> getRegistryKey() { return key; }

    /**
     * Registration is accepted at any time here, whereas Forge refuses it once the registry is
     * frozen after loading.
     */
    @Override public synchronized void register(ResourceLocation id, V value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + key.location());
        if (byValue.containsKey(value)) throw new IllegalStateException("Value registered twice as " + byValue.get(value) + " and " + id);
        byId.put(id, value);
        byValue.put(value, id);
    }

    @Override public synchronized boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }

    @Override public synchronized V getValue(ResourceLocation id) {
        V v = id == null ? null : byId.get(id);
        return v != null || defaultKey == null ? v : byId.get(defaultKey);
    }

    @Override public synchronized ResourceLocation getKey(V value) {
        ResourceLocation id = value == null ? null : byValue.get(value);
        return id != null ? id : defaultKey;
    }

    @Override public synchronized Set<ResourceLocation> getKeys() { return Collections.unmodifiableSet(new LinkedHashSet<>(byId.keySet())); }

    @Override public synchronized Collection<V> getValues() { return Collections.unmodifiableList(new ArrayList<>(byId.values())); }

    @Override public Iterator<V> iterator() { return getValues().iterator(); }

    @Override public ResourceLocation m_7981_(V value) { return getKey(value); }

    @Override public V m_7745_(ResourceLocation id) { return getValue(id); }

    /** Tags read from the loaded tag files (TagData); each id is looked up in this registry. */
    private final ITagManager<V> tagManager = tag -> new ITag<>() {
        private List<V> values() {
            List<V> found = new ArrayList<>();
            for (ResourceLocation id : net.minecraft.tags.TagData.members(tag)) {
                V v;
                synchronized (ForgeRegistry.this) { v = byId.get(id); }
                if (v != null) found.add(v);
            }
            return found;
        }
        @Override public boolean contains(V value) { return values().contains(value); }
        @Override public java.util.stream.Stream<V> stream() { return values().stream(); }
        @Override public Iterator<V> iterator() { return values().iterator(); }
    };

    @Override public ITagManager<V> tags() { return tagManager; }

    @Override public String toString() { return "Registry[" + key.location() + "]"; }
}
