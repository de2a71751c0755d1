package co.elberio.PathCraft.rules;

/**
 * Arcane capacity arithmetic: overcap costs, capacity use, caster-level and
 * Spellcraft requirements, reagent tiers and the cost of adding points.
 */
public final class ArcaneCapacity {
    /** The most levels past the vanilla maximum one item may be seated at. */
    public static final int OVERCAP_LEVELS = 2;
    /** Capacity cost of seating one item one level past the maximum. */
    public static final int OVERCAP_POINTS = 2;
    /** The lowest caster level ever required. */
    public static final int MIN_CASTER_LEVEL = 3;

    /** Lapis per enchant point raised (1/2/3/4 points for lapis 2/4/6/8). */
    public static final int LAPIS_PER_POINT = 2;
    /** Levels per enchant point raised (2/3/4 points for levels 6/9/12). */
    public static final int LEVELS_PER_POINT = 3;
    /** Seconds per enchant point raised (2/3/4 points for 40/60/80 s). */
    public static final int SECONDS_PER_POINT = 20;

    /** Capacity points held by seating at the given levels past the maximum. */
    public static int overcapCost(int levelsPast) {
        // Negative levels count as zero; two levels past costs 4 points.
        return Math.max(0, levelsPast) * OVERCAP_POINTS;
    }

    /** May an item be seated at this level, given the vanilla maximum? */
    public static boolean overcapAllowed(int level, int enhancementRating) {
        // With a vanilla maximum of 5, levels up to 7 are allowed.
        return level <= enhancementRating + OVERCAP_LEVELS;
    }

    /** The points a seat holds: enhancement, ability cost and overcap cost. */
    public static int used(int enhancement, int grantPoints, int overcapLevels) {
        return Math.max(0, enhancement) + Math.max(0, grantPoints) + overcapCost(overcapLevels);
    }

    /**
     * The caster level needed for a number of points: twice the points,
     * at least {@link #MIN_CASTER_LEVEL}.
     */
    public static int requiredCasterLevel(int level) {
        // One point still needs level 3; four points need 8.
        return Math.max(MIN_CASTER_LEVEL, 2 * level);
    }

    /**
     * Does Spellcraft reach this caster level? A +10 take on the bonus must
     * meet DC 5 + L.
     */
    public static boolean spellcraftAllows(double spellcraftBonus, int requiredCasterLevel) {
        // The same test as bonus >= L - 5, so it agrees with spellcraftNeeded. Level 8 needs +3.
        return spellcraftBonus + 10.0 >= 5.0 + requiredCasterLevel;
    }

    /** The Spellcraft bonus the caster level needs: L - 5. */
    public static int spellcraftNeeded(int requiredCasterLevel) {
        return requiredCasterLevel - 5;
    }

    /** Caster level brackets into reagent tiers (≤8 / ≤16 / >16). */
    public static int reagentTier(int requiredCasterLevel) {
        // The boundaries are inclusive: 8 is tier 1, 9 is tier 2, 16 is tier 2 and 17 is tier 3.
        return requiredCasterLevel <= 8 ? 1 : requiredCasterLevel <= 16 ? 2 : 3;
    }

    /**
     * The cost to add {@code addedPoints} (at least one is charged): lapis,
     * experience levels and seconds, each per point.
     */
    public static int lapis(int addedPoints) {
        // Zero or negative points are charged as one: 2 lapis, 3 levels, 20 seconds.
        return Math.max(1, addedPoints) * LAPIS_PER_POINT;
    }

    public static int levels(int addedPoints) {
        return Math.max(1, addedPoints) * LEVELS_PER_POINT;
    }

    public static int seconds(int addedPoints) {
        return Math.max(1, addedPoints) * SECONDS_PER_POINT;
    }

    /** Do {@code points} fit within {@code capacity}? */
    public static boolean fits(int capacity, int points) {
        // An exact fill still fits.
        return points <= capacity;
    }

    private ArcaneCapacity() {
    }
}
