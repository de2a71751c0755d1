package co.elberio.PathCraft.rules;

/**
 * Enchanting table arithmetic: the caster level bonus, the table's
 * power and the Deep Reading raise of an offer's level.
 */
public final class EnchantTableRules {

    /** The highest power bonuses can raise a table to. */
    public static final int MAX_POWER = 15;

    public static final int DEEP_READING_CAP = 33;

    private EnchantTableRules() {}

    /**
     * The bonus a caster's level buys.
     *
     * @param casterLevel the caster's level; negative counts as zero
     * @param perLevel    the bonus per level; negative counts as zero
     * @return the bonus, rounded down
     */
    public static int eyeBonus(int casterLevel, double perLevel) {
        // For example, level 7 at 0.5 a level gives 3.
        return (int) Math.floor(Math.max(0, casterLevel) * Math.max(0.0, perLevel));
    }

    /**
     * The table's power: shelves plus the bonus, capped at
     * {@link #MAX_POWER} but never below the shelves alone.
     *
     * @param shelves the power from shelves
     * @param bonus   the additional power
     */
    public static int power(int shelves, int bonus) {
        // The outer max keeps shelves above the cap, so 20 shelves give 20, not 15. Negative
        // inputs count as zero in the sum.
        return Math.max(shelves, Math.min(MAX_POWER,
            Math.max(0, shelves) + Math.max(0, bonus)));
    }

    /**
     * Deep Reading's raise: the level times the factor, capped, and
     * never below the level itself.
     *
     * @param level  the offer's level
     * @param factor the raise factor
     * @param cap    the highest level the raise reaches
     * @return the raised level; a level of zero or less is returned as is
     */
    public static int deepReading(int level, double factor, int cap) {
        if (level <= 0) return level;
        // For example, level 10 at factor 1.5 gives 15. A factor below one or a cap below the
        // level never lowers it.
        return Math.max(level, Math.min(cap, (int) Math.round(level * factor)));
    }
}
