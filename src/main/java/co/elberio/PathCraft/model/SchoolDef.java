package co.elberio.PathCraft.model;

import java.util.List;

/**
 * One arcane school, or the universalist, which names no school. Each carries its
 * features and its opposition features.
 */
public record SchoolDef(
        String id,
        /** The school name this record grants, or empty for the universalist. */
        String school,
        List<FeatureSpec> features,
        List<FeatureSpec> oppositionFeatures
) {

    public SchoolDef {
        // A null school becomes empty, so universalist() and the name comparisons never see null.
        school = school == null ? "" : school;
        features = List.copyOf(features);
        oppositionFeatures = List.copyOf(oppositionFeatures);
    }

    public boolean universalist() {
        return school.isEmpty();
    }
}
