package co.elberio.PathCraft.model;

/**
 * What a spell effect deals: the declared {@code dice} formula, or dice per caster
 * level up to a cap, plus a scaling term per caster level.
 *
 * <p><em>Maximize</em> takes the dice at maximum; <em>empower</em> adds half the
 * average, scaling term included.
 */
public final class SpellDamage {

    private SpellDamage() {
    }

    /** The average the effect deals at the caster's level. */
    public static double average(FeatureSpec effect, int casterLevel) {
        double perLevel = effect.number("scaling_per_cl", 0) * casterLevel;
        // A declared dice formula overrides the per-level dice.
        Dice dice = effect.string("dice").isPresent()
                ? Dice.parse(effect.string("dice").get())
                : new Dice(
                        Math.min(effect.integer("max_dice", 100),
                                effect.integer("dice_per_cl", 1)
                                        * Math.max(1, casterLevel / Math.max(1,
                                        effect.integer("levels_per_die", 1)))),
                        effect.integer("die", 6), effect.integer("bonus", 0));
        double average = dice.average() + perLevel;
        boolean maximize = effect.params().has("meta_maximize");
        boolean empower = effect.params().has("meta_empower");
        // Maximize raises only the dice. The per-level term is added as it is. For example, 5d6
        // maximizes to 30.
        double base = maximize ? dice.count() * dice.sides() + dice.bonus() + perLevel : average;
        // Empower adds half the plain average, not half the maximum, even when maximize also
        // applies.
        return empower ? base + 0.5 * average : base;
    }
}
