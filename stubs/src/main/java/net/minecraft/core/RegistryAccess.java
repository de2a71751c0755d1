// Stand-in for Minecraft 1.20.1: RegistryAccess, finds a registry by its key (the game's own, or Forge's).
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class RegistryAccess {
    private final Map<ResourceLocation, Registry<?>> registries = new LinkedHashMap<>();

    public synchronized <T> void add(ResourceKey<? extends Registry<T>> key, Registry<T> registry) {
        registries.put(key.m_135782_(), registry);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> Registry<T> m_175515_(ResourceKey<? extends Registry<? extends T>> key) {
        Registry<?> r = registries.get(key.m_135782_());
        // A registry not added here is looked up among Forge's registries before throwing.
        // Minecraft's registryOrThrow throws at once.
        if (r == null) r = net.minecraftforge.registries.ForgeRegistries.byKey((ResourceKey) key);
        if (r == null) throw new IllegalStateException("Missing registry: " + key);
        return (Registry<T>) r;
    }
}
