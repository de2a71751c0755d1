package co.elberio.PathCraft.rules;

/**
 * Weapon enhancement bonuses, capped at plus five. A bonus of one or
 * more makes the weapon magic.
 */
public final class Enhancement {

    /** The highest enhancement bonus. */
    public static final int MAX = 5;

    private Enhancement() {}

    /**
     * The bonus clamped into zero to {@link #MAX}.
     */
    public static int clamp(int bonus) {
        // Negative bonuses count as zero.
        return Math.max(0, Math.min(MAX, bonus));
    }

    /**
     * Whether a weapon with this bonus counts as magic.
     */
    public static boolean magic(int bonus) {
        // Uses the raw bonus, so bonuses above five still count as magic, and zero or below does
        // not.
        return bonus >= 1;
    }
}
