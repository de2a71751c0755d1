package co.elberio.PathCraft.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A skill definition: default ability, the background flag, and unlock milestones. */
public record SkillDef(
        String id,
        Ability ability,
        boolean background,
        boolean armorCheckPenalty,
        /** Passive facets of the skill. */
        List<FeatureSpec> passive,
        /** rank threshold -> feature specs. */
        Map<Integer, List<FeatureSpec>> unlocks
) {

    public SkillDef {
        passive = List.copyOf(passive);
        // Map.copyOf keeps no order, so unlocksAt sorts the thresholds itself.
        unlocks = Map.copyOf(unlocks);
    }

    /** Milestone facets reached by a character holding this many ranks. */
    public List<FeatureSpec> unlocksAt(int ranks) {
        // Returns a new list holding the facets of every threshold at or below ranks, lowest
        // threshold first. For example, with unlocks at 5 and 10, holding 7 ranks gives only the
        // facets at 5.
        ArrayList<FeatureSpec> reached = new ArrayList<>();
        unlocks.entrySet().stream()
                .sorted(Map.Entry.comparingByKey())
                .forEach(e -> {
                    if (ranks >= e.getKey()) {
                        reached.addAll(e.getValue());
                    }
                });
        return reached;
    }
}
