package co.elberio.PathCraft.rules;

/**
 * The damage order in one place: flat bonuses, then crit, then
 * precision and energy, then the contest probability, then damage
 * reduction, rounded up only at the end.
 */
public final class DamagePipeline {

    private DamagePipeline() {}

    /**
     * One hit's inputs, in pipeline order.
     *
     * @param vanillaDamage    the incoming damage
     * @param flatBonus        flat damage bonuses
     * @param critMultiplier   the crit multiplier
     * @param precisionAverage the precision damage's mean
     * @param p                the probability the total is scaled by
     * @param damageReduction  the damage reduction to subtract
     * @param precisionImmune  whether the target ignores crits and
     *                         precision damage
     * @param energyAverage    the energy damage's mean
     */
    public record Input(
        double vanillaDamage,
        double flatBonus,
        double critMultiplier,
        double precisionAverage,
        double p,
        double damageReduction,
        boolean precisionImmune,
        double energyAverage
    ) {
        /** An input without energy damage. */
        public Input(double vanillaDamage, double flatBonus, double critMultiplier,
                     double precisionAverage, double p, double damageReduction,
                     boolean precisionImmune) {
            this(vanillaDamage, flatBonus, critMultiplier, precisionAverage, p,
                 damageReduction, precisionImmune, 0.0);
        }
    }

    /**
     * The value after each stage. Rounding and the floors apply to the
     * final figure only.
     */
    public record Result(
        double base,
        double afterCrit,
        double afterPrecision,
        double afterContest,
        double afterDr,
        /** The rounded damage to apply, never negative. */
        int damage
    ) {}

    /**
     * Runs the pipeline; {@code damageScale} scales every flat addition
     * and the damage reduction.
     */
    public static Result resolve(Input in, double damageScale) {
        // Only the flat bonus is scaled; the incoming damage is taken as is.
        double base = in.vanillaDamage() + damageScale * in.flatBonus();
        // A multiplier below one is raised to one, so a crit never lowers damage. Immunity drops
        // the crit entirely.
        double multiplier = in.precisionImmune() ? 1.0 : Math.max(1.0, in.critMultiplier());
        double afterCrit = base * multiplier;
        double precision = in.precisionImmune() ? 0.0 : damageScale * in.precisionAverage();
        // Energy damage is added even against a precision-immune target.
        double afterPrecision = afterCrit + precision + damageScale * in.energyAverage();
        // The probability scales precision and energy damage as well as the base.
        double afterContest = afterPrecision * in.p();
        // Reduction comes after the contest. For example, 10 damage at p 0.5 with reduction 3
        // leaves 2, not 3.5.
        double afterDr = afterContest - damageScale * in.damageReduction();
        // Rounding up happens once, here, and never between stages.
        int scalar = Rounding.ceil(afterDr);
        // a hit with any base damage deals at least one
        if (base > 0 && scalar < 1) scalar = 1;
        // A zero or negative base skips the one-damage minimum, so the floor at zero still
        // applies.
        return new Result(base, afterCrit, afterPrecision, afterContest, afterDr, Math.max(0, scalar));
    }
}
