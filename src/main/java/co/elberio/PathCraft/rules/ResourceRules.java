package co.elberio.PathCraft.rules;

/** Presentation logic for class-resource meters: pips for small pools, bars for
 *  larger ones. Pure so it can be tested without the game. */
public final class ResourceRules {

    /** Show pips rather than a bar at or below this many points. */
    public static final int MAX_PIPS = 8;

    public static final int MAX_METERS = 8;

    /** How much is left, in coarse bands. */
    public enum Fill { EMPTY, LOW, SOME, FULL }

    /** EMPTY at or below zero, FULL at or above {@code max}, LOW up to a quarter
     *  of {@code max}, SOME otherwise. */
    public static Fill fill(int amount, int max) {
        if (amount <= 0) return Fill.EMPTY;
        // With max at or below zero, any positive amount reads as FULL.
        if (amount >= max) return Fill.FULL;
        // Multiplying avoids integer division. With max 10, amount 2 is LOW (8 ≤ 10) and amount 3
        // is SOME (12 > 10).
        return amount * 4 <= max ? Fill.LOW : Fill.SOME;
    }

    /** Whether a pool of {@code max} points is drawn as pips: 1 to
     *  {@link #MAX_PIPS} points. */
    public static boolean pips(int max) {
        // A pool of zero or fewer points is never drawn as pips.
        return max >= 1 && max <= MAX_PIPS;
    }

    /** A bar's filled cells for {@code amount} of {@code max}: at least one
     *  whenever anything is left, and short of full until the pool is full. */
    public static int barFill(int amount, int max, int cells) {
        if (!(amount > 0) || !(max > 0)) return 0;
        if (amount >= max) return cells;
        // Clamped to [1, cells−1]. With 10 cells, 1/100 rounds to 0 and shows 1, and 99/100 rounds
        // to 10 and shows 9.
        return Math.max(1, Math.min(cells - 1, Math.round(cells * ((float) amount / max))));
    }

    /** The count shown as text, with the amount clamped at zero. */
    public static String count(int amount, int max) {
        // Only the amount is clamped; max prints as given.
        return Math.max(0, amount) + "/" + max;
    }

    /** Whether a power is listed: it needs a pool, and either sits on the bar or
     *  has spent some of that pool. */
    public static boolean listsPower(boolean holdsTheItem, int left, int max) {
        // A pool of zero or less is never listed.
        return max > 0 && (holdsTheItem || left < max);
    }

    private ResourceRules() {}
}
