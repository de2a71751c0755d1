package co.elberio.PathCraft.rules;

/**
 * Brewing arithmetic: potion tiers from skill past a pivot, duration bonuses
 * and their whole-number percents.
 */
public final class BrewMarks {
    /**
     * Tier from skill past the pivot: 1 at or below the pivot (or with no
     * step size), +1 per full step past it, capped at the tier count.
     */
    public static int tier(double aboveThePivot, int maxTier, double pointsPerTier) {
        // A tier count below 1 is treated as 1.
        int max = Math.max(1, maxTier);
        if (pointsPerTier <= 0 || aboveThePivot <= 0) {
            return 1;
        }
        // 25 past the pivot, 10 per tier: 1 + 2 = tier 3, then capped at the tier count.
        return Math.min(max, 1 + (int) Math.floor(aboveThePivot/pointsPerTier));
    }

    /** Duration bonus at a tier: the base plus one step per tier above 1. */
    public static double durationBonus(int tier, double setupExtend, double perTierDuration) {
        // A tier below 1 counts as 1, so it gets only the base.
        return setupExtend + perTierDuration*(Math.max(1, tier) - 1);
    }

    /**
     * Whole-number percent for a bonus: 0.05 → 5, 0.579 → 58.
     */
    public static int percent(double factor) {
        // Math.round rounds halves up: 0.125 gives 13.
        return (int) Math.round(factor*100);
    }

    /**
     * A base duration extended by a percent, rounded once at the end.
     */
    public static int lasts(int baseTicks, int extendPercent) {
        // 3600 ticks at 25% gives 4500; a negative percent shortens the duration.
        return (int) Math.round(baseTicks*(1 + extendPercent/100.0));
    }

    private BrewMarks() {
    }
}
