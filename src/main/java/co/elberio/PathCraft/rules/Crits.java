package co.elberio.PathCraft.rules;

/**
 * Critical hit math: each step of threat range adds a fixed chance of a
 * crit, and the crit multiplier can be folded into an average.
 */
public final class Crits {

    /** The crit chance each step of threat range adds. */
    public static final double STEP = 0.05;

    /** The multiplier of a jump crit. */
    public static final double JUMP_CRIT = 1.5;

    private Crits() {}

    /**
     * The threat range steps of a weapon: Keen or Improved Critical
     * doubles them; the two do not stack.
     */
    public static int steps(int baseSteps, boolean keen, boolean improvedCritical) {
        // Either flag doubles once, and both together still double only once.
        if (!keen && !improvedCritical) return baseSteps;
        return baseSteps * 2;
    }

    /**
     * The crit chance: steps times the step chance times {@code p},
     * clamped into [0, 1].
     */
    public static double chance(int steps, double p) {
        // For example, 2 steps at p 0.8 give 2 * 0.05 * 0.8 = 0.08.
        return Math.max(0.0, Math.min(1.0, steps * STEP * p));
    }

    /**
     * The average multiplier over all hits when the crit chance is
     * {@code steps} steps.
     */
    public static double deterministicMultiplier(int steps, int critMultiplier) {
        // For example, 2 steps with a x3 crit give 1 + 0.1 * 2 = 1.2.
        return 1 + steps * STEP * (critMultiplier - 1);
    }

    /**
     * The larger of the jump-crit multiplier and the Pathfinder
     * multiplier, never below one.
     */
    public static double combine(double jumpCritMultiplier, double pathfinderMultiplier) {
        // The two multipliers are alternatives, so the larger is taken rather than their product.
        return Math.max(1.0, Math.max(jumpCritMultiplier, pathfinderMultiplier));
    }
}
