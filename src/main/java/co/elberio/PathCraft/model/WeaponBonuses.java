package co.elberio.PathCraft.model;

import co.elberio.PathCraft.rules.Abilities;
import co.elberio.PathCraft.rules.BonusType;
import co.elberio.PathCraft.rules.Bonuses;
import co.elberio.PathCraft.rules.Crits;

/**
 * Weapon bonus math: attack, damage, crit range and weapon training, computed from a compiled
 * character and a weapon definition.
 */
public final class WeaponBonuses {

    /** -4 to attack with a weapon the character is not proficient with. */
    public static final double NON_PROFICIENT = -4;
    /** Distance band for "within_9_blocks" conditional bonuses. */
    public static final double NEAR_RANGE = 9;

    private WeaponBonuses() {}

    /** Proficient when the weapon's proficiency or group is among the character's weapon proficiencies. */
    public static boolean proficient(CompiledCharacter c, WeaponDef weapon) {
        if (c.raceId() == null) return true; // no race: proficient with everything
        // Either the weapon's proficiency id or its group id being listed is enough.
        return c.weaponProficiencies().contains(weapon.proficiency())
                || c.weaponProficiencies().contains(weapon.group());
    }

    /** One attack roll's total attack modifier. `toggledOn` carries the ids of toggled features whose
        bonuses apply while on. */
    public static double attackBonus(CompiledCharacter c, WeaponDef weapon, boolean ranged, boolean nearRange) {
        return attackBonus(c, weapon, ranged, nearRange, java.util.Set.of());
    }

    public static double attackBonus(CompiledCharacter c, WeaponDef weapon, boolean ranged,
                                     boolean nearRange, java.util.Set<String> toggledOn) {
        var core = c.core();
        // By operator precedence the finesse gain joins only the melee branch; a ranged attack
        // never gets it.
        double base = ranged ? core.rangedAttack() : core.meleeAttack() + finesseGain(c, weapon);
        return base
                + typedTotal(c, "pathcraft:attack_bonus", weapon, ranged, nearRange)
                + toggled(c, toggledOn, "pathcraft:attack_bonus", weapon, ranged)
                + (proficient(c, weapon) ? 0 : NON_PROFICIENT)
                + training(c, weapon);
    }

    /** Weapon finesse: Dex replaces Str on attack when Dex is better. */
    public static double finesseGain(CompiledCharacter c, WeaponDef weapon) {
        if (!weapon.finessable()) return 0;
        // Either weapon finesse or finesse training enables the attack gain, while flatDamage
        // honors only finesse training.
        if (c.featuresOfType("pathcraft:weapon_finesse").findAny().isEmpty()
                && c.featuresOfType("pathcraft:finesse_training").findAny().isEmpty())
            return 0;
        // Never negative, so finesse can only raise attack. Dex modifier 3 with Str modifier 1
        // gives +2; Dex 1 with Str 3 gives 0.
        return Math.max(0, Abilities.modifier(c.core().dexterity()) - Abilities.modifier(c.core().strength()));
    }

    /** Total widening steps against this weapon's own threat range. */
    public static int critSteps(CompiledCharacter c, WeaponDef weapon) {
        return critSteps(c, weapon, false);
    }

    public static int critSteps(CompiledCharacter c, WeaponDef weapon, boolean objectKeen) {
        // Only an improved_critical feature naming exactly this weapon's group counts; one without
        // weapon_group never does.
        boolean improved = c.featuresOfType("pathcraft:improved_critical")
                .anyMatch(f -> f.string("weapon_group").map(g -> g.equals(weapon.group())).orElse(false));
        return Crits.steps(weapon.threatSteps(), objectKeen, improved);
    }

    /** The flat damage add-on: strength (melee only; ranged takes none), typed damage bonus features,
        toggled damage bonuses and weapon-training steps. */
    public static double flatDamage(CompiledCharacter c, WeaponDef weapon, boolean isRanged, boolean near) {
        return flatDamage(c, weapon, isRanged, near, java.util.Set.of());
    }

    public static double flatDamage(CompiledCharacter c, WeaponDef weapon, boolean isRanged,
                                    boolean near, java.util.Set<String> toggledOn) {
        // Ranged damage never adds an ability modifier, even with finesse training. For melee the
        // max below keeps Strength when it is higher than Dexterity.
        double str = (isRanged ? 0 : Abilities.modifier(c.core().strength()));
        // Dex damage with a finessed light/finesse melee weapon.
        if (!isRanged && weapon.finessable() && c.featuresOfType("pathcraft:finesse_training").findAny().isPresent())
            str = Math.max(str, Abilities.modifier(c.core().dexterity()));
        return str
                + typedTotal(c, "pathcraft:damage_bonus", weapon, isRanged, near)
                + toggled(c, toggledOn, "pathcraft:damage_bonus", weapon, isRanged)
                + training(c, weapon);
    }

    /** Weapon-training steps summed, minus the weapon group's position in the character's group list
        (floored at 0); 0 when the group isn't listed. */
    public static int training(CompiledCharacter c, WeaponDef weapon) {
        // Each weapon_training feature adds its step, default 1. Groups earlier in the
        // weapon_group list get more: with steps 3 and groups [blades, bows, axes], blades gets 3,
        // bows 2 and axes 1. A group at index 3 or later gets 0. A repeated group counts at its
        // first position.
        int steps = c.featuresOfType("pathcraft:weapon_training")
                .mapToInt(f -> f.integer("step", 1)).sum();
        java.util.List<String> groups = c.featuresOfType("pathcraft:weapon_group")
                .map(f -> f.string("group").orElse("")).toList();
        int index = groups.indexOf(weapon.group());
        return index < 0 ? 0 : Math.max(0, steps - index);
    }

    /** True when the character has weapon mastery for this weapon's group. */
    public static boolean mastery(CompiledCharacter c, WeaponDef weapon) {
        return c.featuresOfType("pathcraft:weapon_mastery_group")
                .anyMatch(f -> f.string("group").map(g -> g.equals(weapon.group())).orElse(false));
    }

    /** Bonuses of the given type from features active while the given toggles are on, filtered by
        weapon_type and scaled by per_bab and the two-handed multiplier. */
    static double toggled(CompiledCharacter c, java.util.Set<String> on, String type,
                          WeaponDef weapon, boolean ranged) {
        // With no toggles on, nothing applies and features are not walked.
        if (on.isEmpty()) return 0;
        java.util.List<Bonuses.Typed> applying = new java.util.ArrayList<>();
        for (FeatureSpec f : c.featuresWhileOn(on)) {
            if (!f.is(type)) continue;
            // A feature without weapon_type applies to both melee and ranged.
            if (f.string("weapon_type").map(t -> !t.equals(ranged ? "ranged" : "melee")).orElse(false)) continue;
            double value = f.number("value", 0);
            if (f.params().has("per_bab")) {
                int bab = c.core().bab();
                // Integer division: with per_bab 4, BAB 1 to 3 gives x1, 4 to 7 gives x2 and 8
                // gives x3. A BAB below 1 zeroes the bonus, and a per_bab below 1 is clamped to 1.
                value *= bab < 1 ? 0 : 1 + bab / Math.max(1, f.integer("per_bab", 4));
            }
            // Two-handed weapons scale the bonus by its multiplier (default 1).
            if (weapon.twoHanded()) value *= f.number("two_handed_multiplier", 1.0);
            applying.add(new Bonuses.Typed(bonusType(f), value));
        }
        // Bonuses.total applies bonus-type stacking across the collected list.
        return Bonuses.total(applying);
    }

    /** Sum of the typed bonus features of one type that apply to this weapon, by bonus-type stacking. */
    private static double typedTotal(CompiledCharacter c, String type, WeaponDef weapon,
                                     boolean isRanged, boolean near) {
        java.util.List<Bonuses.Typed> applying = new java.util.ArrayList<>();
        c.featuresOfType(type).forEach(f -> {
            // A feature restricted to another group or weapon type is skipped; an absent
            // restriction matches everything.
            if (f.string("weapon_group").map(g -> !g.equals(weapon.group())).orElse(false)) return;
            if (f.string("weapon_type").map(t -> !t.equals(isRanged ? "ranged" : "melee")).orElse(false)) return;
            String condition = f.string("condition").orElse(null);
            // Any condition other than within_9_blocks drops the feature, and within_9_blocks
            // counts only when near is true.
            if (condition != null && !(condition.equals("within_9_blocks") && near)) return;
            if (f.params().has("toggle") || f.params().has("per_bab")) return; // handled by toggled()
            // An unrestricted attack bonus is not folded into every roll here.
            if (type.equals("pathcraft:attack_bonus")
                    && f.string("weapon_group").isEmpty() && f.string("weapon_type").isEmpty()
                    && condition == null) return;
            // per_level scales with character level: value 1 with per_level 0.5 at level 6 gives
            // 4. Unrestricted damage bonuses are still included.
            applying.add(new Bonuses.Typed(bonusType(f),
                    f.number("value", 0) + f.number("per_level", 0) * c.core().level()));
        });
        return Bonuses.total(applying);
    }

    private static BonusType bonusType(FeatureSpec f) {
        // A missing bonus_type reads as untyped; Locale.ROOT keeps upper-casing independent of the
        // default locale.
        try {
            return BonusType.valueOf(f.string("bonus_type").orElse("untyped").toUpperCase(java.util.Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return BonusType.UNTYPED;
        }
    }
}
