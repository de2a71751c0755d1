package co.elberio.PathCraft.rules;

/** Sneak attack: bonus d6s, in melee always and at range only when near
 *  enough. */
public final class SneakAttackRules {

    /** Average of one d6. */
    public static final double DIE_AVERAGE = 3.5;

    /** Expected added damage: dice count × d6 average. */
    public static double average(int dice) {
        // Negative dice count as zero. Three dice average 10.5.
        return Math.max(0, dice) * DIE_AVERAGE;
    }

    /** Whether a strike carries sneak attack: it needs dice, must be melee or a
     *  near ranged attack, and one of the conditions must hold. */
    public static boolean applies(
            int dice,
            boolean ranged,
            boolean nearEnough,
            boolean targetNotAttacker,
            boolean conditionMet,
            boolean flanked) {
        // nearEnough matters only for ranged strikes, and no dice means no sneak attack whatever
        // else holds.
        if (dice <= 0 || (ranged && !nearEnough)) return false;
        return targetNotAttacker || conditionMet || flanked;
    }

    private SneakAttackRules() {}
}
