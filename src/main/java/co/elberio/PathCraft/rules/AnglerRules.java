package co.elberio.PathCraft.rules;

/**
 * Fishing arithmetic: the skill is decided by how long the fish takes to bite.
 * A Lure level shaves further ticks off the wait. The window after the bite
 * stays vanilla's 30 ticks.
 */
public final class AnglerRules {
    /** Ticks shaved off the vanilla wait per level of Lure. */
    public static final int LURE_MIN = 100;
    public static final int LURE_RANGE = 500;
    /** Ticks the player has to bite, once the fish does: vanilla's window. */
    public static final int BITE_WINDOW = 30;

    /**
     * Ticks until the fish bites. Lure subtracts its ticks first, and the
     * remainder is then scaled by the skill multiplier; the result never drops
     * below a second, so there is always a moment to set the hook.
     * {@code rolledWait} is the vanilla roll.
     */
    public static int wait(int rolledWait, int lureLevel, double skillMultiplier) {
        // Rolled 300, Lure 2, multiplier 0.5: (300 - 200) × 0.5 = 50 ticks. A remainder at or
        // below zero, or a zero multiplier, lands on the 20-tick floor.
        return Math.max(20, (int) Math.round((rolledWait - (double) LURE_MIN * lureLevel) * skillMultiplier));
    }

    private AnglerRules() {
    }
}
