// Stand-in for Minecraft 1.20.1: I18n, the client's translation lookup (the shipped en_us lang files).
package net.minecraft.client.resources.language;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;

public class I18n {
    /** exists */
    public static boolean m_118936_(String key) {
        return TranslatableContents.translation(key) != null;
    }

    /** get: the translation with its arguments filled in (the key itself when there is none). */
    public static String m_118938_(String key, Object... args) {
        return Component.m_237110_(key, args).getString();
    }
}
