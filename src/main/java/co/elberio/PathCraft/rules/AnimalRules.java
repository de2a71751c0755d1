package co.elberio.PathCraft.rules;

/**
 * Animal handling arithmetic: pure constants and formulas for taming and
 * breeding.
 */
public final class AnimalRules {
    /**
     * Vanilla's tame-attempt odds: one in three for wolves and cats,
     * one in ten for parrots.
     */
    public static final double WOLF_OR_CAT = 1.0 / 3.0;
    public static final double PARROT = 0.10;
    /** Vanilla breeding cooldown in ticks. */
    public static final int BREEDING_COOLDOWN = 6000;

    /**
     * The extra flat tame odds a multiplier buys on top of the vanilla roll:
     * {@code base * (multiplier - 1) / (1 - base)} share of the chance left
     * failing, so a passing check converts the same fraction of failures to
     * successes whatever the species base. Capped at 1 (a guaranteed tame).
     */
    public static double extraTameChance(double vanillaChance, double tameMultiplier) {
        // A multiplier at or below 1 buys nothing. A base of 1 would divide by zero below. A base
        // of 0 has no chance to scale.
        if (tameMultiplier <= 1.0 || vanillaChance <= 0.0 || vanillaChance >= 1.0) {
            return 0.0;
        }
        // Overall odds become base × multiplier: base + (1 - base) × extra. Wolf 1/3 at ×2 gives
        // extra 0.5 and total 2/3. Parrot 0.1 at ×2 gives extra ≈ 0.111 and total 0.2.
        return Math.min(1.0, vanillaChance * (tameMultiplier - 1.0) / (1.0 - vanillaChance));
    }

    /**
     * The chance an attempt is lost when the multiplier is below 1:
     * {@code 1 - multiplier}, capped at 1; zero at or above 1.
     */
    public static double lostAttemptChance(double regenMultiplier) {
        return regenMultiplier >= 1.0 ? 0.0 : Math.min(1.0, 1.0 - regenMultiplier);
    }

    /**
     * The vanilla breeding cooldown scaled by the multiplier, never negative.
     */
    public static int breedingCooldown(double multiplier) {
        // A negative multiplier clamps to 0; ×0.5 gives 3000 ticks.
        return (int) Math.max(0, Math.round(BREEDING_COOLDOWN * multiplier));
    }

    private AnimalRules() {
    }
}
