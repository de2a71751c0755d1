package co.elberio.PathCraft.rules;

/**
 * Experience awards and level thresholds on Pathfinder's medium
 * advancement track.
 */
public final class Experience {

    /** Medium advancement: total XP to reach levels two through twenty. */
    private static final long[] MEDIUM = {
        2000, 5_000, 9_000, 15_000, 23_000, 35_000, 51_000, 75_000, 105_000, 155_000,
        220_000, 315_000, 445_000, 635_000, 890_000, 1_300_000, 1_800_000, 2_550_000, 3_600_000
    };
    /** Fractional challenge ratings and their awards, index by index. */
    private static final double[] FRACTION_CR = {1.0 / 8, 1.0 / 6, 1.0 / 4, 1.0 / 3, 1.0 / 2};
    /**
     * Awards pair with FRACTION_CR by index, so the two arrays must keep the same length.
     */
    private static final long[] FRACTION_XP = {50, 65, 100, 135, 200};

    private Experience() {}

    public static final int FAST_START_LEVEL = 10;

    /**
     * The XP for a challenge rating: below one, the award of the nearest
     * fractional rating; from one, 400 for odd and 600 for even ratings,
     * doubling every two ratings. Zero for NaN or non-positive ratings.
     */
    public static long awardForCr(double cr) {
        if (Double.isNaN(cr) || cr <= 0) return 0;
        if (cr < 1) {
            // the nearest fractional rating
            long best = FRACTION_XP[0];
            // The strict less-than keeps the lower rating on an exact midpoint.
            double bestDist = Double.MAX_VALUE;
            for (int i = 0; i < FRACTION_CR.length; i++) {
                double d = Math.abs(cr - FRACTION_CR[i]);
                if (d < bestDist) {
                    bestDist = d;
                    best = FRACTION_XP[i];
                }
            }
            return best;
        }
        int n = (int) Math.floor(cr);
        // For example, rating 3 gives 400 << 1 = 800, rating 4 gives 600 << 1 = 1,200, and rating
        // 5 gives 1,600.
        return n % 2 == 1 ? 400L << ((n - 1) / 2) : 600L << ((n - 2) / 2);
    }

    /**
     * The XP for a kill, divided by the divisor; nothing when the
     * rating is ten or more below the character's level.
     */
    public static long killXp(double effectiveCr, int characterLevel, double killXpDivisor) {
        // For example, a level 12 character earns nothing from a rating of 2 or lower.
        if (effectiveCr <= characterLevel - 10) return 0;
        return (long) Math.floor(awardForCr(effectiveCr) / killXpDivisor);
    }

    /** Total XP to reach {@code level} on the medium track; levels past
     * twenty cost the same as twenty. */
    public static long pathfinderXpForLevel(int level) {
        if (level <= 1) return 0;
        // Level two reads index 0, and levels past twenty all read the last entry.
        return MEDIUM[Math.min(level, MEDIUM.length + 1) - 2];
    }

    /** Total XP to reach {@code level}: the medium track from level
     * eleven, scaled by (level - 1) / 10 below it. */
    public static long xpForLevel(int level) {
        if (level <= 1) return 0;
        long full = pathfinderXpForLevel(level);
        // For example, level 5 needs 15,000 * 4 / 10 = 6,000. Multiplying before dividing keeps
        // the integer result exact here.
        return level >= 11 ? full : full * (level - 1) / 10;
    }

    /** The XP for an advancement of the given frame. */
    public static long advancementXp(String frame) {
        return switch (frame) {
            case "task" -> 75;
            case "goal" -> 225;
            case "challenge" -> 750;
            default -> 0;
        };
    }

    /**
     * The level reached with {@code xp}, at most the level cap and the
     * top of the track, never below one.
     */
    public static int levelForXp(long xp, int levelCap) {
        // The bound never passes twenty, and a cap below one still yields level one.
        int bound = Math.max(1, Math.min(levelCap, MEDIUM.length + 1));
        int level = 1;
        // Climbs one level at a time, at most nineteen steps.
        while (level < bound && xp >= xpForLevel(level + 1)) {
            level++;
        }
        return level;
    }
}
