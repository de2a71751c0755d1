package co.elberio.PathCraft.rules;

import java.util.List;
import java.util.Set;

/**
 * Damage reduction: each entry reduces damage unless the hit carries
 * the type that bypasses it, and entries do not stack.
 */
public final class DamageReductionRules {

    private DamageReductionRules() {}

    /**
     * One entry of reduction and the damage type that bypasses it;
     * {@code "none"} means nothing does.
     */
    public record Entry(int amount, String bypassedBy) {}

    /**
     * The reduction the hit meets: the greatest entry it does not
     * bypass, scaled by the effective challenge rating.
     *
     * @param bypasses    the hit's damage types
     * @param effectiveCr the challenge rating the reduction scales with
     */
    public static int applicable(List<Entry> entries, Set<String> bypasses, double effectiveCr) {
        int applicable = 0;
        for (Entry bar : entries) {
            // An entry bypassed by "none" always applies, even when a hit lists "none" among its
            // types.
            if (!bar.bypassedBy().equals("none") && bypasses.contains(bar.bypassedBy())) continue;
            // Entries are scaled before they are compared, and only the largest counts. An empty
            // list gives zero.
            applicable = Math.max(applicable, MobStats.scaledDamageReduction(bar.amount(), effectiveCr));
        }
        return applicable;
    }
}
