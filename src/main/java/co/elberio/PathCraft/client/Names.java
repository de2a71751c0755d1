package co.elberio.PathCraft.client;

import co.elberio.PathCraft.model.SpellRef;

import java.util.Locale;

import net.minecraft.network.chat.Component;

/**
 * Renders registry ids as words for humans: a translation key per id, with a
 * fallback that capitalises the path's segments instead of showing the path.
 */
public final class Names {

    public static Component of(String kind, String id) {
        // An id without a colon counts as the "pathcraft" namespace, so "pathcraft:x" and "x"
        // share one key.
        String ns = id.contains(":") ? id.substring(0, id.indexOf(':')) : "pathcraft";
        String path = id.contains(":") ? id.substring(id.indexOf(':') + 1) : id;
        // Example: of("spell", "fireball") uses the key pathcraft.spell.pathcraft.fireball, with
        // "Fireball" as the readable text.
        return Component.m_264568_("pathcraft." + kind + "." + ns + "." + path,
                readable(path));
    }

    /** The path of a registry id, said as words, with no translation chain
     * around it. */
    public static String plain(String id) {
        return readable(id.contains(":") ? id.substring(id.indexOf(':') + 1) : id);
    }

    public static String spell(String id) {
        return of("spell", id).getString();
    }

    public static String metamagic(String kind) {
        // Every " Spell" in the translated name is removed, so a name ending in it shows without
        // that word.
        return Component.m_237115_("pathcraft.metamagic." + kind).getString().replace(" Spell", "");
    }

    public static String ref(String encoded) {
        SpellRef ref = SpellRef.parse(encoded);
        // A plain ref shows only the spell name; any other ref adds its metamagic names in
        // parentheses, in the ref's order.
        return spell(ref.spellId()) + (ref.plain() ? "" : " (" + String.join(", ",
                ref.metamagic().stream().map(Names::metamagic).toList()) + ")");
    }

    /** "binding_focus" to "Binding Focus", "warnic/guard" to "Warnic Guard". */
    static String readable(String path) {
        StringBuilder out = new StringBuilder();
        // Doubled, leading or trailing separators give empty words; these are skipped, so no
        // double spaces appear.
        for (String word : path.split("[_/]")) {
            if (!word.isEmpty()) {
                if (out.length() > 0) out.append(' ');
                // Only the first letter changes. Locale.ROOT keeps the result the same whatever
                // the machine's locale.
                out.append(word.substring(0, 1).toUpperCase(Locale.ROOT))
                        .append(word.substring(1));
            }
        }
        return out.toString();
    }

    private Names() {}
}
