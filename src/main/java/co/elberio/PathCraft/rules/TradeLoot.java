package co.elberio.PathCraft.rules;

/** Trade math, pure so it can be tested without the game. */
public final class TradeLoot {

    /** Chance a block break turns up a richer vein: zero below 10 ranks, then
     *  {@code base} plus {@code perLevel} per rank past 10, capped at 1. */
    public static double richVeinChance(double base, double perLevel, int trainStepLevel) {
        // Rank 10 itself yields just base.
        if (trainStepLevel < 10) return 0.0;
        // Base 0.05 plus 0.01 per rank gives 0.1 at rank 15.
        return Math.min(1.0, base + perLevel * (trainStepLevel - 10));
    }

    /** Change to a harvest's count from one {@code roll} in [0,1): +1 when the
     *  yield multiplier is above 1 and the roll falls under the excess, −1 when
     *  it is below 1 and the roll falls under the shortfall, 0 otherwise. */
    public static int harvestChange(double yieldMultiplier, double roll) {
        // Multiplier 1.3 adds one on 30% of rolls, and 0.8 removes one on 20%.
        if (yieldMultiplier > 1.0) return roll < yieldMultiplier - 1.0 ? 1 : 0;
        if (yieldMultiplier < 1.0) return roll < 1.0 - yieldMultiplier ? -1 : 0;
        return 0;
    }

    private TradeLoot() {}
}
