package co.elberio.PathCraft.model;

import java.util.List;
import java.util.Map;

/**
 * A race: its size, speed multiplier, ability modifiers and features.
 *
 * @param anyAbilityBonus a bonus to an ability chosen at creation; 0 for none
 */
public record RaceDef(
        String id,
        String size,
        double speedMultiplier,
        Map<Ability, Integer> abilityModifiers,
        int anyAbilityBonus,
        List<FeatureSpec> features
) {

    public RaceDef {
        // The copies make the record immutable. Null maps, lists or entries throw here.
        abilityModifiers = Map.copyOf(abilityModifiers);
        features = List.copyOf(features);
    }

    /** Whether the race is small. */
    public boolean small() {
        // Only the exact value "small" counts, and a null size is not small.
        return "small".equals(size);
    }
}
