// Stand-in for Minecraft 1.20.1: TranslatableContents, a translation key with arguments, rendered from
// the en_us.json lang files found on the class path (assets/<ns>/lang/en_us.json).
package net.minecraft.network.chat.contents;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.server.packs.PackFiles;

public class TranslatableContents implements ComponentContents {
    /**
     * Holds only the en_us text of every lang file on the class path, loaded once on first use,
     * while Minecraft asks the game's current Language, which follows the chosen language.
     */
    private static volatile Map<String, String> language;

    private final String key;
    private final String fallback;
    private final Object[] args;

    public TranslatableContents(String key, String fallback, Object[] args) {
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    /** getKey */
    public String m_237508_() { return key; }

    /** getArgs */
    public Object[] m_237523_() { return args; }

    public String fallback() { return fallback; }

    /** The en_us text for a key, or null when no lang file names it (for I18n and Language). */
    public static String translation(String key) {
        return language().get(key);
    }

    private static Map<String, String> language() {
        Map<String, String> map = language;
        if (map == null) {
            synchronized (TranslatableContents.class) {
                if (language == null) language = load();
                map = language;
            }
        }
        return map;
    }

    private static Map<String, String> load() {
        Map<String, String> map = new HashMap<>();
        for (Map.Entry<String, List<PackFiles.Opener>> file : PackFiles.list("assets").entrySet()) {
            if (!file.getKey().matches("assets/[^/]+/lang/en_us\\.json")) continue;
            for (PackFiles.Opener opener : file.getValue()) {
                try (Reader r = new InputStreamReader(opener.open(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(r).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> e : json.entrySet())
                        if (e.getValue().isJsonPrimitive()) map.put(e.getKey(), e.getValue().getAsString());
                } catch (Exception e) {
                    org.slf4j.LoggerFactory.getLogger("Language").warn("Skipping lang file {}: {}", file.getKey(), e.toString());
                }
            }
        }
        return map;
    }

    @Override public String resolve() {
        String format = language().get(key);
        // A missing key with no fallback goes through plainName here, so vanilla keys read as
        // words; Minecraft would show the key itself.
        if (format == null) format = fallback != null ? fallback : plainName(key);
        try {
            return format(format);
        } catch (RuntimeException e) {
            return format;
        }
    }

    private static final java.util.regex.Pattern VANILLA_NAME =
            java.util.regex.Pattern.compile("(?:item|block|entity|effect|enchantment|biome)\\.minecraft\\.([a-z0-9_]+)(?:\\.effect\\.([a-z0-9_]+))?");

    /**
     * The game's own names are not shipped: a vanilla name key (item.minecraft.diamond_sword, biome.minecraft.plains)
     * reads as its id in words (Diamond Sword, Plains); a potion item's (item.minecraft.potion.effect.awkward) as its
     * potion's id, then its item's (Awkward Potion); any other key reads as itself.
     */
    public static String plainName(String key) {
        java.util.regex.Matcher m = VANILLA_NAME.matcher(key);
        if (!m.matches()) return key;
        return m.group(2) == null ? words(m.group(1)) : words(m.group(2)) + " " + words(m.group(1));
    }

    private static String words(String id) {
        StringBuilder out = new StringBuilder();
        for (String w : id.split("_"))
            if (!w.isEmpty()) out.append(out.length() > 0 ? " " : "").append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        return out.toString();
    }

    /** Fills %s, %n$s and %% as Minecraft's language files use them. */
    private String format(String format) {
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < format.length(); i++) {
            char c = format.charAt(i);
            if (c != '%' || i + 1 >= format.length()) {
                out.append(c);
                continue;
            }
            char d = format.charAt(i + 1);
            if (d == '%') {
                out.append('%');
                i++;
            } else if (d == 's') {
                out.append(arg(next++));
                i++;
            } else if (Character.isDigit(d)) {
                int j = i + 1;
                while (j < format.length() && Character.isDigit(format.charAt(j))) j++;
                if (j + 1 < format.length() && format.charAt(j) == '$' && format.charAt(j + 1) == 's') {
                    out.append(arg(Integer.parseInt(format.substring(i + 1, j)) - 1));
                    i = j + 1;
                } else throw new IllegalArgumentException("Unsupported format: " + format);
            } else throw new IllegalArgumentException("Unsupported format: " + format);
        }
        return out.toString();
    }

    private String arg(int index) {
        if (index < 0 || index >= args.length) throw new IllegalArgumentException("No argument " + index);
        Object a = args[index];
        // A Component argument is flattened to its plain string and loses its style, where
        // Minecraft keeps it as a styled part of the text.
        return a instanceof Component c ? c.getString() : String.valueOf(a);
    }

    @Override public boolean equals(Object o) {
        return o instanceof TranslatableContents t && t.key.equals(key) && Objects.equals(t.fallback, fallback)
                && Arrays.equals(t.args, args);
    }

    @Override public int hashCode() { return Objects.hash(key, fallback, Arrays.hashCode(args)); }

    @Override public String toString() { return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}"; }
}
