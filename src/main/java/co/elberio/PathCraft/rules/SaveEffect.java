package co.elberio.PathCraft.rules;

/** What a save does to an incoming effect, given the save's pass fraction
 *  {@code p} in [0,1]:
 *  <ul>
 *    <li>{@link #HALF}, {@link #DURATION_HALVED} — a full pass halves the effect.</li>
 *    <li>{@link #HALF_EVASION}, {@link #NEGATE}, {@link #ALL_OR_NOTHING} — a full
 *        pass negates the effect.</li>
 *    <li>{@link #HALF_IMPROVED_EVASION} — at most half lands, none on a full pass.</li>
 *  </ul> */
public enum SaveEffect {
    HALF,
    HALF_EVASION,
    HALF_IMPROVED_EVASION,
    DURATION_HALVED,
    NEGATE,
    ALL_OR_NOTHING;

    /** The fraction of the effect that lands for pass fraction {@code p}. */
    public double multiplier(double p) {
        return switch (this) {
            // A full pass (p = 1) lets half land, and a failed save (p = 0) lets all of it land.
            case HALF, DURATION_HALVED -> 1.0 - p / 2.0;
            case HALF_EVASION, NEGATE, ALL_OR_NOTHING -> 1.0 - p;
            // Even a failed save lets only half land: p = 0 gives 0.5, and p = 1 gives 0.
            case HALF_IMPROVED_EVASION -> 0.5 * (1.0 - p);
        };
    }
}
