package co.elberio.PathCraft.model;

import java.util.List;
import java.util.Set;

/**
 * A weapon or armor special ability: a cost, the item kinds it applies to,
 * and the features it grants.
 */
public record ItemAbilityDef(String id, int cost, Set<String> appliesTo, List<FeatureSpec> features) {

    /**
     * An unmodifiable set of three kind names.
     */
    public static final Set<String> KINDS = Set.of("weapon", "bow", "armor");

    /** Whether any of the ability's features has the given type. */
    public boolean is(String featureType) {
        // An ability with no features never matches.
        return features.stream().anyMatch(f -> f.is(featureType));
    }
}
