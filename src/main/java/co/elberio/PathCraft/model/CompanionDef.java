package co.elberio.PathCraft.model;

import java.util.Locale;

/**
 * A companion as authored: the entity it uses plus the rules that scale it
 * with level. Content; scaling math only.
 *
 * @param sort how the companion appears
 * @param crBase cr at level 1
 * @param crPerLevel cr gained per level
 * @param crMax cr ceiling
 * @param healthPerLevel extra max health per level
 * @param damagePerLevel extra weapon damage per level
 * @param armorPerLevel natural-armor points gained per level (floored)
 * @param maxLevel the level cap
 */
public record CompanionDef(String id, String entity, Sort sort,
                           double crBase, double crPerLevel, double crMax,
                           double healthPerLevel, double damagePerLevel,
                           double armorPerLevel, int maxLevel) {

    public enum Sort {
        BONDED, SUMMONED, FIGURINE, FAMILIAR;

        /**
         * Matches the lowercase constant name exactly, so "bonded" finds BONDED. "Bonded", an
         * unknown id, or null returns null.
         */
        public static Sort byId(String id) {
            for (Sort value : values()) {
                if (value.name().toLowerCase(Locale.ROOT).equals(id)) return value;
            }
            return null;
        }
    }

    /** Level clamped to the cap; never below 1. */
    public int clamp(int level) {
        // The minimum is applied last, so the result is 1 even if maxLevel is below 1.
        return Math.max(1, Math.min(maxLevel, level));
    }

    /** Scaled cr at this companion level. */
    public double cr(int level) {
        // Growth starts after level 1. For example, with base 2 and 0.5 per level, level 5 gives 2
        // + 0.5 × 4 = 4, limited by crMax.
        return Math.min(crMax, crBase + crPerLevel * (clamp(level) - 1));
    }

    /** Extra max health at this companion level. */
    public double extraHealth(int level) {
        // Unlike cr, this scales with the full level, so level 1 already gets one step.
        return healthPerLevel * clamp(level);
    }

    /** Extra weapon damage at this companion level. */
    public double extraDamage(int level) {
        return damagePerLevel * clamp(level);
    }

    /** Natural-armor points at this companion level (floored). */
    public int naturalArmor(int level) {
        // For example, 0.5 per level at level 3 gives 1.5, which is stored as 1.
        return (int) Math.floor(armorPerLevel * clamp(level));
    }
}
