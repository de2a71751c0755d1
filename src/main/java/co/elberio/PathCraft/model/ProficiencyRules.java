package co.elberio.PathCraft.model;

import java.util.ArrayList;
import java.util.List;

/**
 * What counts as already having the weapon, armor or shield proficiency a feat teaches.
 */
public final class ProficiencyRules {

    /** The weapon proficiency tiers. */
    private static final List<String> TIERS = List.of("simple", "martial", "exotic");

    /**
     * The reason a feat teaches nothing new, or null when it teaches something needed.
     *
     * <p>A feat with no weapon, armor or shield proficiency facet is never redundant.
     */
    public static String redundant(FeatDef feat, String selection, CompiledCharacter prior) {
        // With no prior compiled character, or one without a race, nothing counts as held, so no
        // feat is reported redundant.
        if (prior == null || prior.raceId() == null) {
            return null;
        }
        boolean teaches = false;
        boolean needed = false;
        List<String> already = new ArrayList<>();
        for (FeatureSpec feature : feat.features()) {
            if (feature.is("pathcraft:weapon_proficiency")) {
                List<String> grants = new ArrayList<>(feature.strings("groups"));
                feature.string("group").ifPresent(group ->
                        grants.add(group.equals("$selection") ? selection : group));
                for (String grant : grants) {
                    teaches = true;
                    if (grant == null || !coversWeapons(prior, grant)) {
                        needed = true;
                    } else {
                        already.add(grant);
                    }
                }
                continue;
            }
            if (feature.is("pathcraft:armor_proficiency")) {
                teaches = true;
                String armor = feature.string("armor").orElse("");
                if (!prior.armorProficiencies().contains(armor)) {
                    needed = true;
                } else {
                    already.add(armor + " armor");
                }
                continue;
            }
            if (feature.is("pathcraft:shield_proficiency")) {
                teaches = true;
                if (!prior.shieldProficiency()) {
                    needed = true;
                } else {
                    already.add("shields");
                }
            }
        }
        // A feat is redundant only when it teaches at least one proficiency and every one it
        // teaches is already held. One missing proficiency is enough to make it worth taking.
        if (!teaches || needed) {
            return null;
        }
        // For example, "you are already proficient with martial and shields".
        return "you are already proficient with " + String.join(" and ", already);
    }

    /**
     * Whether a grant of this group is already covered: by holding it, or, for a group
     * that is not a tier, by holding both simple and martial.
     */
    static boolean coversWeapons(CompiledCharacter c, String grant) {
        if (c.weaponProficiencies().contains(grant)) {
            return true;
        }
        // A named group outside the tiers is covered by simple plus martial. "exotic" is covered
        // only by holding "exotic" itself.
        return !TIERS.contains(grant)
                && c.weaponProficiencies().contains("simple")
                && c.weaponProficiencies().contains("martial");
    }

    private ProficiencyRules() {
    }
}
