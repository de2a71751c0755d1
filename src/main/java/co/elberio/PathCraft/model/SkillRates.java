package co.elberio.PathCraft.model;

import co.elberio.PathCraft.rules.Pivot;

import java.util.Optional;

/**
 * Rate multipliers from a skill's passive facets.
 */
public final class SkillRates {

    private SkillRates() {
    }

    /** The multiplier of the skill's first passive facet of this type, if any. */
    public static Optional<Double> multiplier(
            SkillDef skill, String featureType, double skillBonus, Pivot.Config config) {
        // Only the first matching facet counts, and later ones of the same type are ignored.
        return skill.passive().stream()
                .filter(f -> f.is(featureType))
                .findFirst()
                .map(f -> multiplier(f, skillBonus, config));
    }

    /** The multiplier a rate facet gives at this skill bonus. */
    public static double multiplier(FeatureSpec feature, double skillBonus,
                                    Pivot.Config config) {
        Pivot.Rate rate = new Pivot.Rate(
                feature.number("per_point_above", 0),
                feature.number("cap", 1.0));
        // A missing or unrecognised scope counts as FIELD.
        Pivot.RateKind kind = switch (feature.string("scope").orElse("field")) {
            case "workstation" -> Pivot.RateKind.WORKSTATION;
            case "improve_only" -> Pivot.RateKind.IMPROVE_ONLY;
            default -> Pivot.RateKind.FIELD;
        };
        // Only the exact value "harmful" takes the harmful curve. Any other value is beneficial.
        return "harmful".equals(feature.string("rate").orElse("beneficial"))
                ? Pivot.harmfulMultiplier(skillBonus, rate, kind, config)
                : Pivot.beneficialMultiplier(skillBonus, rate, kind, config);
    }
}
