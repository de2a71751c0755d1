/*
 * Decides which spells a wish or miracle may copy, using the spell's level on the class tied to
 * the kind, and lists them in order for the book.
 */
package co.elberio.PathCraft.wish;

import co.elberio.PathCraft.data.PathCraftData;
import co.elberio.PathCraft.model.SpellDef;

import java.util.Comparator;
import java.util.List;

/**
 * Which spells a wish may take.
 *
 * A wish draws from the wizard list, a miracle from the cleric list. Spells
 * with the wish effect are never copyable.
 */
public final class WishSpells {

    /** The highest spell level a wish may copy. */
    public static final int MAX_LEVEL = 8;

    public static String classOf(WishService.Kind kind) {
        return kind == WishService.Kind.WISH ? "pathcraft:wizard" : "pathcraft:cleric";
    }

    /**
     * A spell absent from that class's list has no level and is refused; level 8 passes, 9 does
     * not.
     */
    public static boolean copyable(WishService.Kind kind, SpellDef spell) {
        Integer level = spell.levels().get(classOf(kind));
        return level != null
                && level <= MAX_LEVEL
                && !spell.effect().type().equals("pathcraft:wish");
    }

    public static List<SpellDef> copyable(WishService.Kind kind) {
        String clazz = classOf(kind);
        // Sorted by class level, then id; the get cannot give null because the filter only keeps
        // spells that have a level.
        return PathCraftData.characters().spells().stream()
                .filter(s -> copyable(kind, s))
                .sorted(Comparator
                        .comparingInt((SpellDef s) -> s.levels().get(clazz))
                        .thenComparing(SpellDef::id))
                .toList();
    }

    private WishSpells() {}
}
