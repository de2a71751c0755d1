package co.elberio.PathCraft.rules;

/** Rage timing: rounds of rage, then a fatigue window of twice the time raged
 *  (none with Tireless). */
public final class RageRules {

    /** One round in ticks. */
    public static final int ROUND_TICKS = 8 * 15;

    /** Rounds of rage: {@code base + CON + perLevel·(level−1)}, at least 1 once
     *  the class is held; zero below class level 1. */
    public static int rounds(
            int classLevel, int constitutionModifier, int base, int perLevel) {
        if (classLevel < 1) return 0;
        // With base 4, CON +2 and 2 per level, level 3 gives 4 + 2 + 4 = 10. The floor keeps a low
        // CON from leaving zero rounds.
        return Math.max(1, base + constitutionModifier + perLevel * (classLevel - 1));
    }

    /** Fatigue ticks owed after a rage of {@code ragedTicks}: double, or nothing if
     *  tireless. Clamped non-negative. */
    public static long fatigueTicks(long ragedTicks, boolean tireless) {
        // Negative ticks clamp to 0 before doubling.
        return tireless ? 0L : 2 * Math.max(0L, ragedTicks);
    }

    /** Whole rounds left of {@code rounds} after {@code ticksUsed} ticks,
     *  counting any partial round as used ({@code ceil}), never negative. */
    public static int roundsLeft(int rounds, long ticksUsed) {
        // Ceiling division for non-negative ticks: 121 ticks count as 2 rounds used.
        return (int) Math.max(0,
                rounds - (ticksUsed + ROUND_TICKS - 1) / ROUND_TICKS);
    }

    /** Exact ticks left, never negative. */
    public static long ticksLeft(int rounds, long ticksUsed) {
        // rounds is widened to long before the multiply, keeping the product out of int range.
        return Math.max(0, rounds * (long) ROUND_TICKS - ticksUsed);
    }

    private RageRules() {}
}
