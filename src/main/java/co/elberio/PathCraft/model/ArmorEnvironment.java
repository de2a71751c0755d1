package co.elberio.PathCraft.model;

import co.elberio.PathCraft.rules.ArmorWeights;

/** Everything worn armor adds to a creature: its defenses, the Dex caps, armor check penalty, weight class, arcane spell failure, the
 *  movement, exhaustion and detection penalties, and the enhancement bonus to AC. */
public record ArmorEnvironment(double armorPoints, double armorToughness, ArmorWeights.DexCaps dexCaps, double armorCheckPenalty,
                               ArmorWeights.Weight weight, double arcaneSpellFailure,
                               double speedPenalty, double exhaustionPenalty, double detectionPenalty, int enhancementAc) {

    /**
     * For callers with no enhancement, the enhancement AC is 0.
     */
    public ArmorEnvironment(double armorPoints, double armorToughness, ArmorWeights.DexCaps dexCaps, double armorCheckPenalty,
                            ArmorWeights.Weight weight, double arcaneSpellFailure, double speedPenalty, double exhaustionPenalty,
                            double detectionPenalty) {
        this(armorPoints, armorToughness, dexCaps, armorCheckPenalty, weight, arcaneSpellFailure,
                speedPenalty, exhaustionPenalty, detectionPenalty, 0);
    }

    /** Bare skin: no caps, no penalties, no encumbrance, contributes nothing. */
    public static final ArmorEnvironment NONE = new ArmorEnvironment(0, 0, ArmorWeights.DexCaps.NONE, 0, ArmorWeights.Weight.NONE, 0,
            0, 0, 0);

    /** Build from the raw defenses plus a weighed gear set. */
    public static ArmorEnvironment of(double armorPoints, double armorToughness, ArmorWeights.Result set) {
        // Every field except the raw armor points and toughness comes from the weighed set.
        return new ArmorEnvironment(armorPoints, armorToughness, set.dexCaps(), set.armorCheckPenalty(), set.weight(), set.arcaneSpellFailure(),
                set.speedPenalty(), set.exhaustionPenalty(), set.detectionPenalty(), set.enhancementAc());
    }

    /** Whether the worn armor is light or there is none. */
    public boolean lightOrNone() {
        // Any other weight class returns false.
        return weight == ArmorWeights.Weight.NONE || weight == ArmorWeights.Weight.LIGHT;
    }
}
