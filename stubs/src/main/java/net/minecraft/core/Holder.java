// Stand-in for Minecraft 1.20.1: Holder, a value with (for a registry entry) its key.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Holder<T> {
    T m_203334_();
    default T value() { return m_203334_(); }
    /** Forge's IForgeHolder.get(): the value. */
    default T get() { return m_203334_(); }
    Optional<ResourceKey<T>> m_203543_();
    default Optional<ResourceKey<T>> unwrapKey() { return m_203543_(); }
    default boolean m_203565_(ResourceKey<T> key) { return m_203543_().map(key::equals).orElse(false); }
    default boolean is(ResourceKey<T> key) { return m_203565_(key); }
    default boolean m_203373_(ResourceLocation id) { return m_203543_().map(k -> k.m_135782_().equals(id)).orElse(false); }
    default boolean is(ResourceLocation id) { return m_203373_(id); }
    /** Whether this entry's id is in the tag (a value with no key is in none). */
    default boolean m_203656_(net.minecraft.tags.TagKey<T> tag) { return m_203543_().map(k -> tag.contains(k.m_135782_())).orElse(false); }
    /**
     * Membership is asked of the tag key itself; in the game a registry entry answers from the
     * tags its registry bound to it when tags load.
     */
    default boolean is(net.minecraft.tags.TagKey<T> tag) { return m_203656_(tag); }

    static <T> Holder<T> m_205709_(T value) { return new Direct<>(value); }
    static <T> Holder<T> direct(T value) { return m_205709_(value); }

    /** A bare value with no registry key. */
    record Direct<T>(T value) implements Holder<T> {
        @Override public T m_203334_() { return value; }
        @Override public Optional<ResourceKey<T>> m_203543_() { return Optional.empty(); }
    }

    /** A registry entry: its key and its value. */
    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;

        public Reference(ResourceKey<T> key, T value) { this.key = key; this.value = value; }

        public ResourceKey<T> m_205785_() { return key; }
        public ResourceKey<T> key() { return m_205785_(); }
        @Override public T m_203334_() { return value; }
        @Override public Optional<ResourceKey<T>> m_203543_() { return Optional.of(key); }
        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
