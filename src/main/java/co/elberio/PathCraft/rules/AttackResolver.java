package co.elberio.PathCraft.rules;

/**
 * The whole attack resolution as one pure function: contest → crit gating →
 * damage pipeline.
 */
public final class AttackResolver {
    /**
     * Everything about one hit: the contest sides, the event damage and
     * whether it carried vanilla's 1.5× jump crit, the crit inputs, and the
     * target's defences.
     */
    public record Attack(
            double attackBonus, double targetAc,
            double eventDamage, boolean jumpCrit, double flatBonus,
            int critSteps, int critMultiplier,
            double precisionAverage, double damageReduction,
            boolean precisionImmune, double energyAverage,
            double fortification, double concealment,
            boolean critIgnoresP, double critConfirm) {
        /** Positional form with no crit confirmation bonus. */
        public Attack(
                double attackBonus, double targetAc,
                double eventDamage, boolean jumpCrit, double flatBonus,
                int critSteps, int critMultiplier,
                double precisionAverage, double damageReduction,
                boolean precisionImmune, double energyAverage,
                double fortification, double concealment,
                boolean critIgnoresP) {
            // Each shorter form fills the dropped trailing fields with 0 or false, chaining down
            // to the canonical constructor.
            this(attackBonus, targetAc, eventDamage, jumpCrit, flatBonus,
                    critSteps, critMultiplier, precisionAverage, damageReduction,
                    precisionImmune, energyAverage, fortification, concealment,
                    critIgnoresP, 0);
        }

        /** Positional form whose crit chance depends on the hit chance. */
        public Attack(
                double attackBonus, double targetAc,
                double eventDamage, boolean jumpCrit, double flatBonus,
                int critSteps, int critMultiplier,
                double precisionAverage, double damageReduction,
                boolean precisionImmune, double energyAverage,
                double fortification, double concealment) {
            this(attackBonus, targetAc, eventDamage, jumpCrit, flatBonus, critSteps, critMultiplier,
                    precisionAverage, damageReduction, precisionImmune, energyAverage,
                    fortification, concealment, false);
        }

        /** Positional form with no concealment. */
        public Attack(
                double attackBonus, double targetAc,
                double eventDamage, boolean jumpCrit, double flatBonus,
                int critSteps, int critMultiplier,
                double precisionAverage, double damageReduction,
                boolean precisionImmune, double energyAverage,
                double fortification) {
            this(attackBonus, targetAc, eventDamage, jumpCrit, flatBonus, critSteps, critMultiplier,
                    precisionAverage, damageReduction, precisionImmune, energyAverage, fortification, 0);
        }

        /** Positional form with no fortification. */
        public Attack(
                double attackBonus, double targetAc,
                double eventDamage, boolean jumpCrit, double flatBonus,
                int critSteps, int critMultiplier,
                double precisionAverage, double damageReduction,
                boolean precisionImmune, double energyAverage) {
            this(attackBonus, targetAc, eventDamage, jumpCrit, flatBonus, critSteps, critMultiplier,
                    precisionAverage, damageReduction, precisionImmune, energyAverage, 0);
        }

        /** Positional form with no energy damage and no fortification. */
        public Attack(
                double attackBonus, double targetAc,
                double eventDamage, boolean jumpCrit, double flatBonus,
                int critSteps, int critMultiplier,
                double precisionAverage, double damageReduction,
                boolean precisionImmune) {
            // Energy, fortification and concealment are all 0 here, with no ignore-hit-chance flag
            // and no confirm bonus.
            this(attackBonus, targetAc, eventDamage, jumpCrit, flatBonus, critSteps, critMultiplier,
                    precisionAverage, damageReduction, precisionImmune, 0, 0);
        }
    }

    /** The active combat config: contest bounds, damage scale and crit policy. */
    public record Config(Contest.Bounds bounds, double damageScale, boolean randomCrits) {
    }

    /**
     * One resolved hit: the contest chance, whether a random crit fired, the
     * combined damage multiplier, and the pipeline result.
     */
    public record Outcome(double p, boolean pathfinderCrit, double multiplier,
                          DamagePipeline.Result pipeline) {
        public int damage() {
            return pipeline.damage();
        }
    }

    /**
     * Resolve one hit. {@code roll} is a uniform(0,1) draw used for the random
     * crit check, injected so the class stays unit-testable.
     */
    public static Outcome resolve(Attack a, Config cfg, double roll) {
        // The hit chance is computed first because crit confirmation below uses it. Fraction 0.75
        // with concealment 0.2 gives 0.6.
        double pHit = Contest.fraction(a.attackBonus(), a.targetAc(), cfg.bounds())
                *(1.0 - a.concealment());
        // undo vanilla's 1.5x jump crit; the multiplier is reapplied below
        double strip = a.jumpCrit() ? Crits.JUMP_CRIT : 1.0;
        // A jump-crit event of 9 damage becomes a base of 6.
        double baseDamage = a.eventDamage()/strip;
        // random crits roll the threat chance; otherwise the expected crit
        // multiplier is folded in deterministically. Fortification scales both.
        double critMultiplier = 1.0;
        boolean pathfinderCrit = false;
        // Without threat steps, with a multiplier of 1, or against a precision-immune target,
        // critMultiplier stays 1 and no crit fires.
        if (!a.precisionImmune() && a.critSteps() > 0 && a.critMultiplier() > 1) {
            if (cfg.randomCrits()) {
                // Confirmation uses the hit chance plus the confirm bonus, capped at 1, or exactly
                // 1 when the hit chance is ignored. Fortification then removes its share.
                double pCrit = Crits.chance(a.critSteps(),
                        a.critIgnoresP() ? 1.0 : Math.min(1.0, pHit + a.critConfirm()))
                        *(1.0 - a.fortification());
                // A crit fires only when roll is below pCrit, so pCrit 0 never fires.
                pathfinderCrit = roll < pCrit;
                critMultiplier = pathfinderCrit ? a.critMultiplier() : 1.0;
            }
            else {
                // Fortification shrinks only the excess over 1: an expected 1.3 with fortification
                // 0.5 gives 1.15.
                critMultiplier = 1.0 + (Crits.deterministicMultiplier(a.critSteps(), a.critMultiplier()) - 1.0)
                                *(1.0 - a.fortification());
            }
        }
        // Precision-immune targets get exactly 1. The jump-crit multiplier divided out above is
        // therefore not restored for them.
        double multiplier = a.precisionImmune() ? 1.0
                : Crits.combine(a.jumpCrit() ? Crits.JUMP_CRIT : 1.0, critMultiplier);

        var pipeline = DamagePipeline.resolve(
                new DamagePipeline.Input(baseDamage, a.flatBonus(), multiplier,
                        a.precisionAverage()*(1.0 - a.fortification()), pHit,
                        a.damageReduction(), a.precisionImmune(), a.energyAverage()),
                cfg.damageScale());

        return new Outcome(pHit, pathfinderCrit, multiplier, pipeline);
    }

    private AttackResolver() {
    }
}
