package co.elberio.PathCraft.model;

import java.util.List;

/**
 * A talent: a feature package in one of a class's talent lists, with a category, an optional
 * family, a minimum class level and prerequisites.
 */
public record TalentDef(
        String id,
        String list,
        String category,
        String family,
        int minClassLevel,
        List<String> requires,
        List<FeatureSpec> features) {

    /**
     * Copies both lists so the record stays unmodifiable. A null list or element throws
     * NullPointerException.
     */
    public TalentDef {
        requires = List.copyOf(requires);
        features = List.copyOf(features);
    }
}
