package co.elberio.PathCraft.rules;

/** Spell formulas: the save DC, bonus slots, concentration, arcane spell
 *  failure, slot scaling and cantrip pacing. */
public final class SpellMath {

    /** Spell save DC: 10 + spell level + ability mod. */
    public static int dc(int level, int abilityMod) {
        return 10 + level + abilityMod;
    }

    /** Bonus slots an ability modifier buys at a spell level — 0 unless the
     *  modifier reaches the level, then one more per 4 points past it. */
    public static int bonusSlots(int abilityMod, int spellLevel) {
        // Spell level 0 earns none. Mod 5 gives 1 + 4/4 = 2 slots at level 1, and 1 + 3/4 = 1 at
        // level 2.
        if (spellLevel < 1 || abilityMod < spellLevel) return 0;
        return 1 + (abilityMod - spellLevel) / 4;
    }

    /** The concentration bonus: caster level + ability mod + other bonuses. */
    public static int concentrationBonus(int casterLevel, int abilityMod, int extra) {
        return casterLevel + abilityMod + extra;
    }

    /** Whether concentration holds: damage taken plus spell level must not
     *  exceed the {@link #concentrationBonus}. */
    public static boolean concentrationHolds(double damage, int spellLevel, int bonus) {
        // Equality holds: 8 damage at spell level 2 against bonus 10 passes.
        return damage + spellLevel <= bonus;
    }

    /** Arcane spell failure multiplier: one minus the failure chance, floored at
     *  zero, for spells with a somatic component; 1 otherwise. */
    public static double failureMultiplier(double effectiveAsf, boolean somatic) {
        double asf = effectiveAsf;
        // A failure chance above 1 floors the multiplier at 0. Without a somatic component the
        // chance is ignored entirely.
        return somatic ? Math.max(0.0, 1.0 - asf) : 1.0;
    }

    /** Slots scaled by {@code multiplier}, rounded down with a tiny epsilon so a
     *  floating-point dirty whole value keeps its integer. */
    public static int scaledSlots(int slots, double multiplier) {
        // A product of 0.9999999999 keeps 1, while a real 2.5 still floors to 2.
        return (int) Math.floor(slots * multiplier + 1e-9);
    }

    /** Ticks between cantrip casts. */
    public static final int CANTRIP_PACE_TICKS = 20;

    /** Ticks to wait after a cantrip's channel before the next one is due:
     *  whatever is left of {@link #CANTRIP_PACE_TICKS}, never negative. */
    public static int cantripGap(int channelTicks) {
        // A negative channel counts as zero, leaving the full 20. A channel of 20 or more leaves
        // 0.
        return Math.max(0, CANTRIP_PACE_TICKS - Math.max(0, channelTicks));
    }

    private SpellMath() {}
}
