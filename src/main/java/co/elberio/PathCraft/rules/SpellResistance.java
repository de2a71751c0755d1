package co.elberio.PathCraft.rules;

/** Spell resistance: caster level contests the target's resistance for the
 *  fraction that penetrates. */
public final class SpellResistance {

    /** A mob's spell resistance: its Challenge Rating + 11. */
    public static int forCr(int cr) {
        // For example, CR 5 gives SR 16.
        return 11 + cr;
    }

    /** Fraction that penetrates resistance: the {@link Contest} of caster level
     *  plus bonuses against the target's SR. */
    public static double penetration(double casterLevel, double bonuses, double sr,
            Contest.Bounds bounds) {
        // Bonuses add to the caster level before the contest.
        return Contest.fraction(casterLevel + bonuses, sr, bounds);
    }

    /** As above, with the default bounds. */
    public static double penetration(double casterLevel, double bonuses, double sr) {
        // Uses Contest.Bounds.DEFAULT.
        return penetration(casterLevel, bonuses, sr, Contest.Bounds.DEFAULT);
    }

    private SpellResistance() {}
}
