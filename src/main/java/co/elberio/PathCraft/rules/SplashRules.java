package co.elberio.PathCraft.rules;

/** Splash falloff: the fraction of the parent intensity a splashed neighbour
 *  keeps, and the duration it gets. */
public final class SplashRules {

    /** The splash reach: a neighbour at this distance or beyond keeps nothing. */
    public static final double REACH = 4.0;

    /** Intensity a splashed neighbour keeps: full on a direct hit, otherwise
     *  {@code 1 - keep·distance/REACH}, floored at zero, and zero at
     *  {@link #REACH} or beyond. */
    public static double intensity(double distance, boolean hit, double keep) {
        // A direct hit ignores distance and keep.
        if (hit) return 1.0;
        if (distance >= REACH) return 0.0;
        // With keep 0.5 at distance 2, it keeps 0.75. A keep above 1 reaches zero before REACH.
        return Math.max(0.0, 1.0 - keep * distance / REACH);
    }

    /** Duration a splashed neighbour gets: {@code ticks} scaled by its kept
     *  intensity and rounded to the nearest tick; 20 ticks or fewer count as
     *  nothing. */
    public static int duration(int ticks, double intensity) {
        // Adding 0.5 and truncating rounds half up for non-negative values. 0.75 × 100 gives 75
        // ticks.
        int lasts = (int) (intensity * ticks + 0.5);
        // Strict, so exactly 20 ticks gives 0.
        return lasts > 20 ? lasts : 0;
    }

    private SplashRules() {}
}
