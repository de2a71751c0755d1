package co.elberio.PathCraft.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A known or prepared spell: a spell plus the metamagic applied to it.
 *
 * <p>The metamagic is deduplicated and sorted, and encodes after a {@code |},
 * comma separated.
 */
public record SpellRef(String spellId, List<String> metamagic) {

    public SpellRef {
        // Duplicates are removed and the rest sorted, so ["b", "a", "b"] becomes ["a", "b"]. Refs
        // that differ only in order are equal and encode the same.
        List<String> sorted = new ArrayList<>(metamagic.stream().distinct().toList());
        sorted.sort(String::compareTo);
        metamagic = List.copyOf(sorted);
    }

    public static SpellRef of(String spellId) {
        return new SpellRef(spellId, List.of());
    }

    /** From a stored string; a plain id is a plain ref. */
    public static SpellRef parse(String text) {
        // The text splits at the first '|'. A spell id containing '|' therefore does not
        // round-trip.
        int bar = text.indexOf('|');
        if (bar < 0) {
            return of(text);
        }
        // Blank entries are dropped, so "id|" parses as a plain ref.
        List<String> kinds = Arrays.stream(text.substring(bar + 1).split(","))
                .filter(s -> !s.isBlank()).toList();
        return new SpellRef(text.substring(0, bar), kinds);
    }

    public String encode() {
        // A metamagic name containing a comma would come back split by parse.
        return metamagic.isEmpty() ? spellId : spellId + "|" + String.join(",", metamagic);
    }

    public boolean plain() {
        return metamagic.isEmpty();
    }
}
