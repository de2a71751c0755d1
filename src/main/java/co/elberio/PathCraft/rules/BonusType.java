package co.elberio.PathCraft.rules;

/**
 * Bonus types: bonuses of the same non-stacking type do not stack (the
 * highest wins); dodge, circumstance and untyped bonuses always stack.
 */
public enum BonusType {
    ENHANCEMENT(false),
    ALCHEMICAL(false),
    MORALE(false),
    COMPETENCE(false),
    LUCK(false),
    SACRED(false),
    PROFANE(false),
    INSIGHT(false),
    RESISTANCE(false),
    DEFLECTION(false),
    NATURAL_ARMOR(false),
    ARMOR(false),
    SHIELD(false),
    SIZE(false),
    RACIAL(false),
    /**
     * Bonuses.total reads this flag: only DODGE, CIRCUMSTANCE and UNTYPED add up with themselves.
     */
    DODGE(true),
    CIRCUMSTANCE(true),
    UNTYPED(true);

    private final boolean stacks;

    BonusType(boolean stacks) {
        this.stacks = stacks;
    }

    /** Whether bonuses of this type stack with themselves. */
    public boolean stacks() {
        return stacks;
    }
}
