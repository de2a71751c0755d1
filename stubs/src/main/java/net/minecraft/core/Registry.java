// Stand-in for Minecraft 1.20.1: Registry, values by id.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;

public interface Registry<T> {
    // Implemented by net.minecraftforge.registries.ForgeRegistry (forge-core): add further members as default methods.
    net.minecraft.resources.ResourceLocation m_7981_(T value);

    T m_7745_(net.minecraft.resources.ResourceLocation id);

    default Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> key) {
        T value = m_7745_(key.m_135782_());
        return value == null ? Optional.empty() : Optional.of(new Holder.Reference<>(key, value));
    }
    default Holder.Reference<T> m_246971_(ResourceKey<T> key) {
        return m_203636_(key).orElseThrow(() -> new IllegalStateException("Missing key in registry: " + key));
    }
    /** The value as a holder: keyed when it is registered here. */
    default Holder<T> m_263177_(T value) {
        net.minecraft.resources.ResourceLocation id = m_7981_(value);
        // Any registry that isn't a Forge one, a MappedRegistry included, yields a keyless Direct
        // holder here; the game's MappedRegistry returns its registered reference.
        if (id == null || !(this instanceof net.minecraftforge.registries.IForgeRegistry<?> forge)) return Holder.m_205709_(value);
        @SuppressWarnings("unchecked")
        ResourceKey<? extends Registry<T>> registryKey = (ResourceKey<? extends Registry<T>>) (ResourceKey<?>) forge.getRegistryKey();
        return new Holder.Reference<>(ResourceKey.m_135785_(registryKey, id), value);
    }
    default Holder<T> wrapAsHolder(T value) { return m_263177_(value); }
    default HolderLookup.RegistryLookup<T> m_255303_() {
        Registry<T> self = this;
        return new HolderLookup.RegistryLookup<>() {
            @Override public Optional<Holder.Reference<T>> m_254902_(ResourceKey<T> key) { return self.m_203636_(key); }
        };
    }
}
