package co.elberio.PathCraft.rules;

/**
 * Flat-footed armor class: the estimated Dexterity part of the armor
 * class, which grows with the challenge rating, is removed.
 */
public final class FlatFooted {
    private FlatFooted() {
    }

    /** The Dexterity bonus to remove: one plus one per three points of
     *  challenge rating, but no more than the armor class above ten. */
    public static double dexBonus(double armorClass, double effectiveCr) {
        // A negative rating counts as zero. For example, rating 7 gives 1 + 2 = 3.
        double cap = 1 + Math.floor(Math.max(0, effectiveCr) / 3);
        // An armor class of 10 or less removes nothing.
        return Math.max(0, Math.min(armorClass - 10, cap));
    }

    public static double armorClass(double armorClass, double effectiveCr) {
        return armorClass - dexBonus(armorClass, effectiveCr);
    }
}
