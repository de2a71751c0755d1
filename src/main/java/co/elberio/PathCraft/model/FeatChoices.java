package co.elberio.PathCraft.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Helpers for presenting available feat picks grouped by feat.
 */
public final class FeatChoices {

    /**
     * Every available pick, grouped by the feat it is for, in the order the
     * feats first appear.
     */
    public static Map<String, List<CharacterSheet.FeatPick>> grouped(List<CharacterSheet.FeatPick> available) {
        // LinkedHashMap keeps feats in first-seen order. Picks keep input order within a group,
        // and empty input gives an empty map.
        Map<String, List<CharacterSheet.FeatPick>> groups = new LinkedHashMap<>();
        for (CharacterSheet.FeatPick pick : available) {
            groups.computeIfAbsent(pick.featId(), k -> new ArrayList<>()).add(pick);
        }
        return groups;
    }

    /**
     * Whether a feat's picks offer a real choice: more than one pick, or a
     * single pick that carries a selection.
     */
    public static boolean hasOptions(List<CharacterSheet.FeatPick> picks) {
        // An empty list offers nothing. A single pick with a null selection has nothing to choose.
        return picks.size() > 1 || picks.size() == 1 && picks.get(0).selection() != null;
    }

    private FeatChoices() {
    }
}
