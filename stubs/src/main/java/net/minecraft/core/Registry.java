// Stand-in for Minecraft 1.20.1: Registry, values by id.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;

public interface Registry<T> {
    // Implemented by net.minecraftforge.registries.ForgeRegistry (forge-core): add further members as default methods.
    net.minecraft.resources.ResourceLocation m_7981_(T value);

    T m_7745_(net.minecraft.resources.ResourceLocation id);

    default Optional<T> m_6612_(net.minecraft.resources.ResourceLocation id) { return Optional.ofNullable(m_7745_(id)); }
    default Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> key) {
        T value = m_7745_(key.m_135782_());
        return value == null ? Optional.empty() : Optional.of(new Holder.Reference<>(key, value));
    }
    default Holder.Reference<T> m_246971_(ResourceKey<T> key) {
        return m_203636_(key).orElseThrow(() -> new IllegalStateException("Missing key in registry: " + key));
    }
    default HolderLookup.RegistryLookup<T> m_255303_() {
        Registry<T> self = this;
        return new HolderLookup.RegistryLookup<>() {
            @Override public Optional<Holder.Reference<T>> m_254902_(ResourceKey<T> key) { return self.m_203636_(key); }
        };
    }
}
