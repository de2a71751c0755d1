package co.elberio.PathCraft.rules;

/** Saving throw math: the {@link Contest} fraction of a save's success and the
 *  {@link SaveEffect} that turns it into the fraction of an effect that lands. */
public final class SaveRules {

    /** The {@link Contest} fraction of a save against the effect's DC. */
    public static double fraction(double save, double dc, Contest.Bounds bounds) {
        return Contest.fraction(save, dc, bounds);
    }

    /** The damage taken given the effect's {@link SaveEffect} and the save
     *  fraction {@code p}, unrounded. */
    public static double damage(double damage, SaveEffect effect, double p) {
        // Left unrounded so callers round once, after every factor.
        return damage * effect.multiplier(p);
    }

    private SaveRules() {}

    /** The duration an effect lands for: the incoming ticks scaled by the
     *  effect's multiplier, rounded, floored at zero. */
    public static int duration(int ticks, SaveEffect effect, double p) {
        // Math.round rounds half up. HALF with a full pass takes 25 ticks to 12.5, which rounds to
        // 13.
        return (int) Math.max(0, Math.round(ticks * effect.multiplier(p)));
    }

    /** The amplifier an effect lands at: weight = amplifier + 1, scaled by the
     *  effect's multiplier and rounded, floored at 1, and turned back into the
     *  amplifier encoding. */
    public static int amplifier(int amplifier, SaveEffect effect, double p) {
        // Amplifier 2 has weight 3. HALF with a full pass gives 1.5, which rounds to 2, so the
        // amplifier becomes 1.
        long weight = Math.round((amplifier + 1) * effect.multiplier(p));
        // The floor at weight 1 means a landed effect keeps amplifier 0 even when the multiplier
        // is 0.
        return (int) Math.max(1, weight) - 1;
    }
}
