package co.elberio.PathCraft.rules;

/**
 * Exhaustion and breath adjustments from armor, skills, feats and
 * Constitution.
 */
public final class ExhaustionRules {

    public static final double ENDURANCE = 0.15;

    /** Exhaustion reduction per point of Constitution modifier. */
    public static final double CON_EXHAUSTION = 0.03;

    /** Air bonus per point of Constitution modifier. */
    public static final double CON_AIR = 0.1;

    private ExhaustionRules() {}

    /**
     * @param armorPenalty  the armor's extra exhaustion fraction
     * @param skillRate     the skill's rate on exhaustion
     * @param featReduction the fraction feats remove
     * @param conModifier   the Constitution modifier
     * @return the factor on exhaustion gained, never negative
     */
    public static double multiplier(double armorPenalty, double skillRate, double featReduction,
                                    int conModifier) {
        // For example, penalty 0.2, rate 1, no feats and Constitution +2 give 1.2 * 0.94 = 1.128.
        // The product is floored at zero.
        return Math.max(0, (1 + armorPenalty) * skillRate * (1 - featReduction)
            * (1 - CON_EXHAUSTION * conModifier));
    }

    /**
     * @return the exhaustion to add so the gain is scaled by the
     *         multiplier; zero when nothing was gained
     */
    public static double adjustment(double gained, double multiplier) {
        // Returns only the difference, so adding it to the gain totals gained * multiplier. For
        // example, 2 at 1.5 adds 1; a multiplier below one gives a negative result.
        return gained <= 0 ? 0 : gained * (multiplier - 1);
    }

    /**
     * @param counted  the number of breath ticks counted so far
     * @param airBonus the air bonus
     * @return -1 to skip this breath tick, 1 to take an extra one, else 0;
     *         a positive bonus skips one tick in a stretch, a negative one
     *         adds one
     */
    public static int breathAdjustment(int counted, double airBonus) {
        if (airBonus > 0) {
            // For example, a bonus of 0.5 skips every third tick. The floor of two keeps at least
            // every other tick counted.
            int every = (int) Math.round((1 + airBonus) / airBonus);
            return counted % Math.max(2, every) == 0 ? -1 : 0;
        }
        if (airBonus < 0) {
            // For example, a bonus of -0.25 adds a tick every third tick; at -1 or below every
            // tick gets one.
            int every = (int) Math.round((1 + airBonus) / -airBonus);
            return counted % Math.max(1, every) == 0 ? 1 : 0;
        }
        return 0;
    }

    /** The air bonus from Constitution plus a feat's bonus. */
    public static double airBonus(int conModifier, double featBonus) {
        return CON_AIR * conModifier + featBonus;
    }
}
