package co.elberio.PathCraft.rules;

/**
 * Estimates a mob's challenge rating from its combat traits with one
 * fixed curve: aggressive mobs score on durability and damage, passive
 * ones on health and a capped damage credit.
 */
public final class CrEstimate {

    public static final double MIN_CR = 0.125;
    public static final double MAX_CR = 30.0;

    private CrEstimate() {}

    /**
     * The combat traits of a mob.
     *
     * @param aggressive whether the mob attacks on sight
     * @param flying     whether it flies
     * @param fireImmune whether fire cannot hurt it
     * @param ranged     whether it attacks from range
     */
    public record Traits(
        double health,
        double attackDamage,
        double armor,
        boolean aggressive,
        boolean flying,
        boolean fireImmune,
        boolean ranged
    ) {}

    /**
     * The estimate, snapped to whole ratings from one up and to 1/8, 1/4
     * or 1/2 below. Unknown or non-positive health counts as one,
     * unknown damage as none.
     */
    public static double estimate(Traits t) {
        // Non-finite values count as unknown here.
        double hp = Double.isFinite(t.health()) && t.health() > 0 ? t.health() : 1;
        double dmg = Double.isFinite(t.attackDamage()) && t.attackDamage() > 0 ? t.attackDamage() : 0;
        double cr;
        if (t.aggressive()) {
            double armor = Double.isFinite(t.armor()) ? Math.max(0, t.armor()) : 0;
            // armor absorbs four percent a point, capped at four fifths
            double durability = hp / (1 - Math.min(0.8, 0.04 * armor));
            // Natural log. For example, durability 20 gives -8 + 4 * ln 20 ≈ 3.98.
            double def = -8 + 4 * Math.log(durability);
            // offence only raises the rating, by half its lead over defence
            cr = def;
            if (dmg > 0) {
                // For example, damage 6 gives -3 + 5 * ln 6 ≈ 5.96, which raises a defence of 3.98
                // by about 0.99.
                double offence = -3 + 5 * Math.log(dmg);
                cr = def + 0.5 * Math.max(0, offence - def);
            }
            cr += (t.flying() ? 0.5 : 0) + (t.fireImmune() ? 1.5 : 0) + (t.ranged() ? 1.0 : 0);
        } else {
            // passive mobs: health plus a damage credit capped at six
            cr = hp / 25 + 0.3 * Math.min(dmg, 6);
        }
        return snap(cr);
    }

    /** Snaps a raw rating onto the rating ladder. */
    static double snap(double cr) {
        // Catches zero, negatives and NaN, since NaN > 0 is false.
        if (!(cr > 0)) return MIN_CR;
        if (cr >= 1.0) {
            // whole ratings, capped at the maximum
            return Math.min(MAX_CR, Math.max(1.0, Math.rint(cr)));
        }
        // the fractional rungs: nearest in log space
        double[] rungs = {1.0 / 8, 1.0 / 4, 1.0 / 2, 1.0};
        // The strict less-than below keeps the smaller rung on a tie.
        double best = rungs[0];
        for (double r : rungs) {
            if (Math.abs(Math.log(r) - Math.log(cr))
                    < Math.abs(Math.log(best) - Math.log(cr))) best = r;
        }
        return best;
    }

    /** The whole level matching a rating, never below one. */
    public static int naturalLevel(double cr) {
        // The small margin keeps floating-point noise just above a whole rating from rounding up
        // to the next level. Fractional ratings give level one.
        return (int) Math.max(1.0, Math.ceil(cr - 1e-9));
    }
}
