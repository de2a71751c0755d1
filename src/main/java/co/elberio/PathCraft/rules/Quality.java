package co.elberio.PathCraft.rules;

import java.util.function.DoubleSupplier;

/** Crafting quality: the parameters and decisions of forging, pure so they can
 *  be tested without the game. */
public final class Quality {

    /** Attack bonus from a masterwork weapon. */
    public static final double ATTACK_BONUS = 1.0;

    /** How much a masterwork piece reduces its armor check penalty. */
    public static final double ARMOR_CHECK_RELIEF = 1.0;

    /** Dig-speed multiplier for a masterwork tool. */
    public static final double DIG_SPEED = 1.05;

    /** Durability bonus fraction for a forged piece. */
    public static final double DURABILITY_BONUS = 0.1;

    /** Craft DC for a masterwork component or piece. */
    public static final int MASTERWORK_DC = 20;

    /** Craft DC for a lightweight piece. */
    public static final int LIGHTWEIGHT_DC = 25;

    /** Base cap of a plain anvil. */
    public static final int ANVIL_CAP = 40;

    /** Seconds of work a piece takes. */
    public static final double WORK_SECONDS = 10.0;

    /** The cap a piece may target: unbounded with the Smith's Eye, otherwise the
     *  base anvil cap, raised to {@code lightweightCap} where that is higher. */
    public static int anvilCap(boolean smithsEye, int lightweightCap) {
        // Integer.MAX_VALUE stands for no cap, so every int target fits under it.
        return smithsEye ? Integer.MAX_VALUE : Math.max(ANVIL_CAP, lightweightCap);
    }

    /** Flat attack bonus a weapon adds over its base: the higher of the
     *  masterwork bonus and the enhancement. */
    public static double weaponAttackBonus(boolean masterwork, int enhancement) {
        // Masterwork and enhancement don't stack: masterwork with enhancement 2 gives 2, and
        // masterwork alone gives 1.
        return Math.max(masterwork ? ATTACK_BONUS : 0, enhancement);
    }

    /** Effective armor check penalty: a masterwork piece relieves the set penalty,
     *  flooring at zero (never adds). */
    public static double armorCheckPenalty(double penalty, boolean masterwork) {
        // Penalty 3 becomes 2, and penalty 0.5 becomes 0. A non-masterwork penalty passes through
        // unchanged, even if negative.
        return masterwork ? Math.max(0, penalty - ARMOR_CHECK_RELIEF) : penalty;
    }

    /** Chance that one lost durability point is spared: 1 in 11. */
    public static double wearRefundChance() {
        // About 0.0909.
        return 1.0 / 11.0;
    }

    /** How many of {@code lost} durability points are spared: {@code lost}
     *  independent draws against {@link #wearRefundChance()}. The random source is
     *  passed in. */
    public static int spared(int lost, DoubleSupplier random) {
        int spared = 0;
        double chance = wearRefundChance();
        // Zero or negative lost skips the loop and spares none. The supplier is drawn exactly lost
        // times, so a fixed sequence gives reproducible results in [0, lost].
        for (int i = 0; i < lost; i++) {
            // Strict, so a draw exactly at the chance is not spared.
            if (random.getAsDouble() < chance) spared++;
        }
        return spared;
    }

    private Quality() {}
}
