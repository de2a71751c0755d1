package co.elberio.PathCraft.model;

import java.util.List;
import java.util.Map;

/**
 * A cleric domain as content.
 *
 * @param spells one spell per domain spell level, keyed by level
 */
public record DomainDef(String id, Map<Integer, String> spells, List<FeatureSpec> features) {

    /**
     * Copies keep the record unchanged, and a null key, value or element throws.
     */
    public DomainDef {
        spells = Map.copyOf(spells);
        features = List.copyOf(features);
    }
}
