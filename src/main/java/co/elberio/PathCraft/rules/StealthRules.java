package co.elberio.PathCraft.rules;

/** Stealth against observers: an observer's perception contests the hider's
 *  {@code 10 + effective stealth}, and the result drives how fast the hider is
 *  noticed. */
public final class StealthRules {

    /** Stealth bonus while standing still. */
    public static final double STILL_BONUS = 5.0;

    /** Stealth bonuses from tall and low cover. */
    public static final int TALL_COVER = 4;
    public static final int LOW_COVER = 2;

    /** An observer's perception: base 4 plus its Challenge Rating, +4 when keen. */
    public static double perception(double challengeRating, boolean keen) {
        // CR 3 and keen give 4 + 3 + 4 = 11.
        return 4.0 + challengeRating + (keen ? 4.0 : 0.0);
    }

    /** The light bonus:
     *     light ≥ 12  +0
     *     light ≥ 8   +2
     *     light ≥ 4   +4
     *     below       +6 */
    public static int lightBonus(int blockLight) {
        // Checked from the top, so the first match wins: light 15 gives 0, 10 gives 2, 5 gives 4
        // and 0 gives 6.
        if (blockLight >= 12) {
            return 0;
        }
        if (blockLight >= 8) {
            return 2;
        }
        return blockLight >= 4 ? 4 : 6;
    }

    /** The distance bonus: +1 per three blocks, never negative. */
    public static int distanceBonus(double distance) {
        // 8.9 blocks give 2. A negative distance gives 0.
        return (int) Math.floor(Math.max(0.0, distance) / 3.0);
    }

    /** Effective stealth: skill + distance bonus + light bonus (ignored by an
     *  observer with darkvision) + the still bonus + cover. */
    public static double effectiveStealth(
            double skill, double distance, int blockLight, boolean darkvision, boolean still, int cover) {
        // Darkvision drops only the light bonus. Cover is added as given, such as TALL_COVER or
        // LOW_COVER.
        return skill
                + distanceBonus(distance)
                + (darkvision ? 0 : lightBonus(blockLight))
                + (still ? STILL_BONUS : 0.0)
                + cover;
    }

    /** Chance the observer notices: the {@link Contest} of its perception
     *  against {@code 10 + stealth}. */
    public static double chance(double perception, double stealth, Contest.Bounds bounds) {
        // The 10 is added to the hider's side, turning stealth into a fixed DC.
        return Contest.fraction(perception, 10.0 + stealth, bounds);
    }

    /** Fill rate: the chance spread over the full-fill time. */
    public static double rise(double chance, int fullFillTicks) {
        // Zero or negative times count as 1, avoiding division by zero. Chance 0.5 over 40 ticks
        // gives 0.0125.
        return chance / Math.max(1, fullFillTicks);
    }

    /** Fall rate: one over the decay time. */
    public static double fall(int stoodTicks) {
        // A stood time of 0 gives a fall rate of 1.0.
        return 1.0 / Math.max(1, stoodTicks);
    }

    private StealthRules() {}
}
