package co.elberio.PathCraft.rules;

/** Party role diversity: the first distinct role earns nothing, and every
 *  further distinct role adds a bonus to the party's XP take, up to a cap. */
public final class PartyRules {

    /** How many distinct roles beyond the first count toward the bonus. */
    public static final int MAX_EXTRA_ROLES = 3;

    /** Bonus fraction for {@code distinctRoles} distinct roles in the band: the
     *  first contributes zero, each further distinct role adds {@code perRole},
     *  capped at {@link #MAX_EXTRA_ROLES} extras. Never negative — an empty or
     *  single-role party simply draws nothing. */
    public static double roleBonus(int distinctRoles, double perRole) {
        // Clamps into [0, MAX_EXTRA_ROLES]: 0 roles gives −1, which becomes 0 extras; 5 roles give
        // 4, which becomes 3.
        int extras = Math.max(0, Math.min(MAX_EXTRA_ROLES, distinctRoles - 1));
        // A negative perRole counts as zero, so the bonus never subtracts. For example, perRole
        // 0.05 with 3 extras gives 0.15.
        return Math.max(0.0, perRole) * extras;
    }

    /** Apply a role-diversity {@code bonus} fraction to an XP amount, flooring
     *  the grown total and never going below zero. */
    public static long withRoleBonus(long xp, double bonus) {
        // A negative bonus is ignored. For example, xp 7 with bonus 0.25 grows to 8.75 and floors
        // to 8.
        return Math.max(0L, (long) Math.floor((double) xp * (1.0 + Math.max(0.0, bonus))));
    }

    /** Folds the "healer" role into "support"; any other role passes through. */
    public static String role(String roleTag) {
        // roleTag must be non-null, and the match is case-sensitive.
        return roleTag.equals("healer") ? "support" : roleTag;
    }

    private PartyRules() {}
}
