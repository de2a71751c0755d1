// Stand-in for Minecraft Forge 47 (1.20.1): RegistryObject, a handle to an entry that is filled in when its
// registry is registered.
package net.minecraftforge.registries;

import java.util.Objects;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Here the value is looked up and kept by the first get or isPresent that finds it, whereas Forge
 * fills it in as its registry loads, and Forge's isPresent only checks the held value.
 */
public final class RegistryObject<T> implements java.util.function.Supplier<T> {
    private final ResourceLocation name;
    private final ResourceKey<? extends Registry<?>> registryKey;
    T value;

    RegistryObject(ResourceLocation name, ResourceKey<? extends Registry<?>> registryKey) {
        this.name = name;
        this.registryKey = registryKey;
    }

    /** A handle to an entry of {@code registry} by id (resolved on each get until found). */
    public static <T, U extends T> RegistryObject<U> create(ResourceLocation name, IForgeRegistry<T> registry) {
        return new RegistryObject<>(name, registry.getRegistryKey());
    }

    @SuppressWarnings("unchecked")
    public T get() {
        if (value == null) {
            ForgeRegistry<Object> registry = ForgeRegistries.byKey((ResourceKey<Registry<Object>>) registryKey);
            if (registry.containsKey(name)) value = (T) registry.getValue(name);
        }
        return Objects.requireNonNull(value, () -> "Registry Object not present: " + name);
    }

    public ResourceLocation getId() {
        return name;
    }

    @SuppressWarnings("unchecked")
    public ResourceKey<T> getKey() {
        return ResourceKey.m_135785_((ResourceKey<Registry<T>>) registryKey, name);
    }

    public boolean isPresent() {
        if (value != null) return true;
        try {
            get();
            return true;
        } catch (NullPointerException e) {
            return false;
        }
    }

    @Override
    public String toString() {
        return "RegistryObject[" + name + "]";
    }
}
