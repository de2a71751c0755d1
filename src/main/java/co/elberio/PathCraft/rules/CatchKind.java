package co.elberio.PathCraft.rules;

import java.util.List;
import java.util.Set;

/**
 * What kind of catch is biting, as vanilla's fishing table sorts it: fish,
 * treasure or junk. The kind's lower-cased name ends the bite's message key.
 */
public final class CatchKind {

    /** Ordered from least to most worth telling: a catch reports its highest kind. */
    public enum Kind { NOTHING, JUNK, FISH, TREASURE }

    private static final Set<String> FISH = Set.of(
            "minecraft:cod", "minecraft:salmon", "minecraft:tropical_fish", "minecraft:pufferfish");

    /** Treasure by item alone. Bows and rods are treasure only when enchanted; a plain rod is junk. */
    private static final Set<String> TREASURE = Set.of(
            "minecraft:enchanted_book", "minecraft:name_tag", "minecraft:nautilus_shell",
            "minecraft:saddle");

    /** One stack's kind; any enchanted stack is treasure. */
    public static Kind of(String itemId, boolean enchanted) {
        if (enchanted || TREASURE.contains(itemId)) {
            return Kind.TREASURE;
        }
        return FISH.contains(itemId) ? Kind.FISH : Kind.JUNK;
    }

    /** The bite's kind: the highest of its stacks, NOTHING for an empty catch. */
    public static Kind of(List<Kind> kinds) {
        Kind best = Kind.NOTHING;
        for (Kind kind : kinds) {
            if (kind.compareTo(best) > 0) {
                best = kind;
            }
        }
        return best;
    }

    private CatchKind() {
    }
}
