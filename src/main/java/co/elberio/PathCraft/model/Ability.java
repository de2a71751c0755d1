/*
 * The six ability scores; each id is the lowercase name.
 */
package co.elberio.PathCraft.model;

import java.util.Locale;
import java.util.Optional;

/** A character's six ability scores, in canonical order. */
public enum Ability {
    STR, DEX, CON, INT, WIS, CHA;

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    public static Optional<Ability> byId(String id) {
        for (Ability ability : values()) {
            // The query is lowercased first, so "STR" and "str" both match; an unknown id gives
            // empty.
            if (ability.id().equals(id.toLowerCase(Locale.ROOT))) {
                return Optional.of(ability);
            }
        }
        return Optional.empty();
    }
}
