package co.elberio.PathCraft.rules;

/** The scaling band for modifiers that scale with an ability bonus, built from
 *  two values:
 *
 *  <ul>
 *    <li>{@code pivotBonus} — the bonus at which the modifier is zero.</li>
 *    <li>{@code maxUntrainedPenalty} — the most a bonus below the pivot can
 *        cost.</li>
 *  </ul>
 *
 *  Above the pivot the modifier grows at a per-point rate up to a cap. Below it
 *  the loss grows at {@code maxUntrainedPenalty / pivotBonus} per point, capped
 *  at {@code maxUntrainedPenalty}. */
public final class Pivot {

    /**
     * Picks which RateKinds take the below-pivot penalty; see penalised.
     */
    public enum Scope { FIELD, ALL, NONE }

    /** What kind of rate is being scaled — decides whether the below-pivot
     *  penalty applies. FIELD rates are penalised under the FIELD and ALL
     *  scopes, WORKSTATION rates only under ALL, and IMPROVE_ONLY rates never. */
    public enum RateKind { FIELD, WORKSTATION, IMPROVE_ONLY }

    /** The pivot settings; {@code pivotBonus} must be positive and
     *  {@code maxUntrainedPenalty} within [0, 1]. */
    public record Config(Scope scope, double pivotBonus, double maxUntrainedPenalty) {
        /**
         * Pivot 5 with a cap of 0.25 gives 0.05 per point below, so a bonus of 1 costs 0.2.
         */
        public static final Config DEFAULT = new Config(Scope.FIELD, 5.0, 0.25);

        public Config {
            // The negated comparisons also reject NaN, because every comparison with NaN is false.
            if (!(pivotBonus > 0) || !(maxUntrainedPenalty >= 0) || maxUntrainedPenalty > 1) {
                throw new IllegalArgumentException(
                        "Invalid pivot config: " + pivotBonus + ", " + maxUntrainedPenalty);
            }
        }

        /** Derived so the penalty reaches its cap exactly at a bonus of zero. */
        public double perPointBelow() { return maxUntrainedPenalty / pivotBonus; }
    }

    /** A per-point rate and the cap it saturates at, above the pivot. */
    public record Rate(double perPointAbove, double capAbove) {}

    /** The additive modifier at {@code bonus}: positive above the pivot,
     *  negative below it when the rate kind is penalised, zero otherwise. */
    public static double modifier(double bonus, Rate rate, RateKind kind, Config config) {
        double pivot = config.pivotBonus();
        // Strictly above. At exactly the pivot both branches are skipped and the modifier is 0.
        if (bonus > pivot) {
            // For example, 0.1 per point with cap 0.3, at bonus 9 and pivot 5, gives min(0.3, 0.4)
            // = 0.3.
            return Math.min(rate.capAbove(), rate.perPointAbove() * (bonus - pivot));
        }
        if (bonus < pivot && penalised(kind, config.scope())) {
            // A negative bonus still caps at the penalty. With the defaults, bonus −3 gives 0.05·8
            // = 0.4, capped to 0.25.
            return -Math.min(config.maxUntrainedPenalty(), config.perPointBelow() * (pivot - bonus));
        }
        return 0.0;
    }

    /** Multiplier that increases with the stat. */
    public static double beneficialMultiplier(double bonus, Rate rate, RateKind kind, Config config) {
        return 1.0 + modifier(bonus, rate, kind, config);
    }

    /** Multiplier that decreases with the stat. */
    public static double harmfulMultiplier(double bonus, Rate rate, RateKind kind, Config config) {
        // Below the pivot a penalised modifier is negative, so this multiplier rises above 1.
        return 1.0 - modifier(bonus, rate, kind, config);
    }

    private static boolean penalised(RateKind kind, Scope scope) {
        // Checked before the scope, so no scope ever penalises IMPROVE_ONLY.
        if (kind == RateKind.IMPROVE_ONLY) return false;
        return switch (scope) {
            case ALL -> true;
            case FIELD -> kind == RateKind.FIELD;
            case NONE -> false;
        };
    }

    private Pivot() {}
}
