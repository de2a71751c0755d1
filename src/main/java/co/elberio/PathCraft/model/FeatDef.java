package co.elberio.PathCraft.model;

import java.util.List;
import java.util.Set;

/**
 * A feat with its categories, prerequisites and features. The selection kind
 * (such as "weapon_group", "skill" or "school") turns one feat id into one
 * pick per value.
 */
public record FeatDef(String id, Set<String> categories, List<FeatDef.Prerequisite> prerequisites,
                      String selection, boolean teamwork, List<FeatureSpec> features) {

    /**
     * Copies keep the record unchanged, and a null collection or element throws. A null selection
     * makes the feat a single pick with a null selection, as LevelDraft.availableFeats offers it.
     */
    public FeatDef {
        categories = Set.copyOf(categories);
        prerequisites = List.copyOf(prerequisites);
        features = List.copyOf(features);
    }

    /** A checkable requirement for taking the feat. */
    public sealed interface Prerequisite {
        /** A minimum ability score. */
        record AbilityMin(Ability ability, int min) implements Prerequisite {}

        /** A minimum total base attack bonus. */
        record BabMin(int min) implements Prerequisite {}

        /** A minimum character level. */
        record LevelMin(int min) implements Prerequisite {}

        /** A minimum rank in one skill. */
        record SkillRanks(String skill, int ranks) implements Prerequisite {}

        /** Requires owning another feat. */
        record HasFeat(String feat) implements Prerequisite {}

        /** Requires proficiency with the given armor. */
        record ArmorProficiency(String armor) implements Prerequisite {}

        /** A minimum caster level. */
        record CasterLevelMin(int min) implements Prerequisite {}

        /**
         * Requires a feature the character already has, matched by type, key
         * and value.
         */
        record HasFeature(String type, String key, String value) implements Prerequisite {}
    }
}
