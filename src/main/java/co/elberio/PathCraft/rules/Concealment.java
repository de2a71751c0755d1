package co.elberio.PathCraft.rules;

/**
 * The concealment roll-up. Incorporeal and invisibility are two sources
 * of the same rule: the miss chance they grant does not stack, so the
 * second source adds nothing once the first is in play.
 */
public final class Concealment {

    public static final double SHARE = 0.5;

    private Concealment() {}

    /**
     * @param incorporeal the mob is incorporeal
     * @param unseen      the attacker cannot be seen
     * @param ghostTouch  the attack ignores the concealment
     * @return the fraction of attacks that miss; sources do not stack
     */
    public static double share(boolean incorporeal, boolean unseen, boolean ghostTouch) {
        // Ghost touch cancels both sources. Either source alone gives the full half, and both
        // together give no more than one does.
        return !ghostTouch && (incorporeal || unseen) ? SHARE : 0.0;
    }
}
