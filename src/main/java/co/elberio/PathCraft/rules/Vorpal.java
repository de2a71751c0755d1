/*
 * Clamps the slain fraction to 0..1 and scales it by STEP, so 0.6 gives 0.03; leavesFew asks
 * whether health is at most a fifth of a positive maximum.
 */
package co.elberio.PathCraft.rules;

public final class Vorpal {

    private Vorpal() {}

    public static final double STEP = 0.05;
    public static final double LEFT = 0.2;

    public static double chance(double maxSlain) {
        return STEP * Math.max(0, Math.min(1, maxSlain));
    }

    public static boolean leavesFew(double healthAfter, double maxHealth) {
        return maxHealth > 0 && healthAfter <= maxHealth * LEFT;
    }
}
