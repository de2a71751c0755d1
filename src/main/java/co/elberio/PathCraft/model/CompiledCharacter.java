package co.elberio.PathCraft.model;

import co.elberio.PathCraft.rules.StatBlock;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Stream;

/**
 * A fully compiled character: race and class content folded together —
 * core stats, skill ranks, feats, and class features.
 */
public record CompiledCharacter(StatBlock core,
                                /** Slug of the character's race, or {@code null} for a commoner. */
                                String raceId,
                                /** Levels taken per class slug. */
                                Map<String, Integer> classLevels,
                                /** Skill ranks and bonus by skill id. */
                                Map<String, SkillResult> skills,
                                /** Every active feature. */
                                List<ActiveFeature> features,
                                /** Weapon proficiency category slugs the character holds. */
                                Set<String> weaponProficiencies,
                                /** Armor proficiency category slugs the character holds. */
                                Set<String> armorProficiencies,
                                /** Whether the character has shield proficiency. */
                                boolean shieldProficiency,
                                /** Speed as a multiple of normal (1.0 = normal). */
                                double speedMultiplier,
                                /** Every feat taken so far. */
                                List<CharacterSheet.FeatPick> feats,
                                /** The character's armor environment. */
                                ArmorEnvironment armor) {

    public record SkillResult(String skill, int ranks, boolean classSkill, double bonus) {}

    /** One active feature plus where it came from. */
    public record ActiveFeature(String source, FeatureSpec spec) {}

    /**
     * These copies reject null maps, collections, keys and elements. Set.copyOf silently drops
     * duplicate proficiency slugs.
     */
    public CompiledCharacter {
        Map.copyOf(classLevels); // rejects nulls; the copy kept keeps the order classes were taken in
        classLevels = java.util.Collections.unmodifiableMap(new java.util.LinkedHashMap<>(classLevels));
        skills = Map.copyOf(skills);
        features = List.copyOf(features);
        weaponProficiencies = Set.copyOf(weaponProficiencies);
        armorProficiencies = Set.copyOf(armorProficiencies);
        feats = List.copyOf(feats);
    }

    /** Total skill bonus, or 0 for a skill with no result. */
    public double skillBonus(String skillId) {
        // A skill missing from the map counts as 0 rather than failing.
        SkillResult result = skills.get(skillId);
        return result == null ? 0 : result.bonus();
    }

    public int skillRanks(String skillId) {
        SkillResult result = skills.get(skillId);
        return result == null ? 0 : result.ranks();
    }

    /** All active features of a given type. */
    public Stream<FeatureSpec> featuresOfType(String type) {
        return features.stream().map(ActiveFeature::spec).filter(spec -> spec.is(type));
    }

    /**
     * Distinct keys of the character's active {@code pathcraft:toggle} features.
     */
    public List<String> toggleKeys() {
        // Toggles without a string key are skipped. Duplicate keys keep their first occurrence in
        // feature order.
        return featuresOfType("pathcraft:toggle")
                .map(spec -> spec.string("key").orElse(null))
                .filter(Objects::nonNull)
                .distinct()
                .toList();
    }

    /**
     * The {@code while_active} features of the toggle features whose keys
     * are in {@code on}, parsed to specs.
     */
    public List<FeatureSpec> featuresWhileOn(Set<String> on) {
        List<FeatureSpec> out = new ArrayList<>();
        // Only toggles whose key is in the given set contribute, in feature order. Two toggles
        // sharing a key both add their features. A toggle without while_active adds nothing.
        featuresOfType("pathcraft:toggle")
                .filter(spec -> spec.string("key").filter(on::contains).isPresent())
                .forEach(spec -> {
                    if (spec.params().has("while_active")) {
                        out.addAll(FeatureSpec.parseList(spec.params().get("while_active")));
                    }
                });
        return out;
    }

    /** Whether the character has taken a given feat. */
    public boolean hasFeat(String featId) {
        // Matches on the feat id alone, whatever selection was taken with it.
        return feats.stream().anyMatch(pick -> pick.featId().equals(featId));
    }
}
