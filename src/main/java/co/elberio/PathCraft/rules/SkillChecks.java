package co.elberio.PathCraft.rules;

/** Skill check resolution.
 *
 *  <ul>
 *    <li>bonus reaches the DC with 10 — success, instantly;</li>
 *    <li>materials at stake, or the bonus can't reach the DC with 20 —
 *        impossible;</li>
 *    <li>the player is threatened — Take 20 blocked;</li>
 *    <li>otherwise Take 20 over {@code max(5, 2·gap)} seconds.</li>
 *  </ul> */
public final class SkillChecks {

    /** One roll-or-channel decision. TAKE_20_BLOCKED means Take 20 would reach
     *  the DC but the player is threatened. */
    public enum Outcome { TAKE_10, TAKE_20, TAKE_20_BLOCKED, IMPOSSIBLE }

    /** @param channelSeconds the Take 20 window (0 for instant outcomes) */
    public record Result(Outcome outcome, double channelSeconds) {
        public boolean succeeds() {
            // TAKE_20_BLOCKED and IMPOSSIBLE both count as failure.
            return outcome == Outcome.TAKE_10 || outcome == Outcome.TAKE_20;
        }
    }

    /**
     * Shared instances, since records are immutable.
     */
    private static final Result IMPOSSIBLE = new Result(Outcome.IMPOSSIBLE, 0);
    private static final Result INSTANT = new Result(Outcome.TAKE_10, 0);

    /**
     * @param bonus full check bonus
     * @param dc the DC to reach
     * @param threatened whether the player is threatened, which blocks Take 20
     * @param materialsAtStake whether a failure costs materials, which rules out
     *                   Take 20
     */
    public static Result check(double bonus, int dc, boolean threatened, boolean materialsAtStake) {
        // Checked first, so a threat or materials at stake never stop a check that 10 already
        // reaches.
        if (bonus + 10 >= dc) return INSTANT;
        // Materials at stake rule out Take 20 even when 20 would reach the DC.
        boolean impossible = materialsAtStake || bonus + 20 < dc;
        if (impossible) return IMPOSSIBLE;
        // Reached only when Take 20 would succeed, so BLOCKED always means the DC is reachable.
        if (threatened) return new Result(Outcome.TAKE_20_BLOCKED, 0);
        double gap = dc - (bonus + 10);
        // The gap here lies in (0, 10]. Bonus 5 against DC 22 gives a gap of 7 and 14 seconds. DC
        // 17 gives 4 seconds, raised to 5.
        return new Result(Outcome.TAKE_20, Math.max(5.0, 2.0 * gap));
    }

    /** Convenience: no threat, no materials at stake. */
    public static Result check(double bonus, int dc) {
        return check(bonus, dc, false, false);
    }

    /** Build the {@code bonus} argument from the parts, applying the class-skill
     *  +3 only at ranks ≥ 1 and subtracting the armor check penalty. */
    public static double bonus(
            int ranks,
            int abilityMod,
            boolean classSkill,
            double extra,
            double armorCheckPenalty) {
        // 1 rank, +2 ability, a class skill and a penalty of 1 give 1 + 2 + 3 − 1 = 5. At zero
        // ranks a class skill earns no +3.
        return ranks + abilityMod + (classSkill && ranks >= 1 ? 3 : 0) + extra - armorCheckPenalty;
    }

    private SkillChecks() {}
}
