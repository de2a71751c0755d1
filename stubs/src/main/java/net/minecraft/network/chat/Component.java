// Stand-in for Minecraft 1.20.1: Component, chat text (literal or translated) with a style and siblings.
package net.minecraft.network.chat;

import java.util.List;

import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component extends com.mojang.brigadier.Message {
    /** getContents */
    ComponentContents m_214077_();

    /** getStyle */
    Style m_7383_();

    /** getSiblings */
    List<Component> m_7360_();

    /** The plain text: this content then each sibling's. */
    @Override
    default String getString() {
        StringBuilder b = new StringBuilder(m_214077_().resolve());
        for (Component c : m_7360_()) b.append(c.getString());
        return b.toString();
    }

    /** copy: the same content, style and siblings in a new mutable component */
    default MutableComponent m_6881_() {
        MutableComponent copy = new MutableComponent(m_214077_());
        copy.m_6270_(m_7383_());
        for (Component c : m_7360_()) copy.m_7220_(c);
        return copy;
    }

    /** literal */
    static MutableComponent m_237113_(String text) { return new MutableComponent(new LiteralContents(text)); }

    /** translatable */
    static MutableComponent m_237115_(String key) { return m_237110_(key); }
    static MutableComponent translatable(String key) { return m_237110_(key); }

    /** translatable with arguments */
    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(new TranslatableContents(key, null, args));
    }
    static MutableComponent translatable(String key, Object... args) { return m_237110_(key, args); }

    /** translatableWithFallback */
    static MutableComponent m_264568_(String key, String fallback) {
        return new MutableComponent(new TranslatableContents(key, fallback, new Object[0]));
    }

    /** empty */
    static MutableComponent m_237119_() { return m_237113_(""); }
    static MutableComponent empty() { return m_237119_(); }
}
