package co.elberio.PathCraft.model;

import co.elberio.PathCraft.rules.ArmorWeights;

/** The armor traits of one material: its weight class, max Dex, armor check penalty and arcane spell failure. {@code metal} marks metallic
 *  armor. */
public record ArmorClassDef(String material, ArmorWeights.Weight weight, int maxDex, double armorCheckPenalty, double arcaneSpellFailure,
                            boolean metal) {

    /** The per-piece traits of this material. */
    public ArmorWeights.Piece piece() {
        // Material and metal are dropped. The piece carries only weight, Dex cap, penalty and
        // failure.
        return new ArmorWeights.Piece(weight, maxDex, armorCheckPenalty, arcaneSpellFailure);
    }
}
