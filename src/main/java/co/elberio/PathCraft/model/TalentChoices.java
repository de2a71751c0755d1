package co.elberio.PathCraft.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * Group order for a picker's talent list. Talents sharing a family fold into one block keyed by
 * the family id; everything else is a singleton in list order.
 */
public final class TalentChoices {

    public record Group(String id, boolean family, List<String> options) {
    }

    /** Groups {@code ids} by family, preserving first-appearance order; families fold, others not. */
    public static List<Group> grouped(List<String> ids, Function<String, String> familyOf) {
        Map<String, List<String>> byKey = new LinkedHashMap<>();
        Set<String> foldable = new HashSet<>();
        for (String id : ids) {
            String fam = familyOf.apply(id);
            // familyOf must return "" for no family; a null result throws. A singleton's key is
            // its own id, so an id equal to a family id lands in that family's block.
            String key = fam.isEmpty() ? id : fam;
            if (!fam.isEmpty()) {
                foldable.add(key);
            }
            // Duplicate ids are kept, appearing twice in their group.
            byKey.computeIfAbsent(key, k -> new ArrayList<>()).add(id);
        }
        return byKey.entrySet().stream()
                .map(e -> new Group(e.getKey(), foldable.contains(e.getKey()), List.copyOf(e.getValue())))
                .toList();
    }

    /**
     * A talent's short family option: its id path with the family's path and a following "_"
     * stripped ("pathcraft:devils_bargain_murderous" under family "pathcraft:devils_bargain"
     * gives "murderous"); the full path when there is no such prefix or nothing would remain.
     */
    public static String option(String id, String family) {
        // An id or family without ':' is used whole, since indexOf returns -1.
        String path = id.substring(id.indexOf(':') + 1);
        String root = family.substring(family.indexOf(':') + 1) + "_";
        return path.startsWith(root) && path.length() > root.length()
                ? path.substring(root.length()) : path;
    }

    private TalentChoices() {
    }
}
