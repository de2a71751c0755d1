package co.elberio.PathCraft.client;

import co.elberio.PathCraft.data.PathCraftData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

/**
 * Page rows for picking a class's known spells, grouped by spell level.
 */
final class SpellsKnown {

    /** Whether the class casts spontaneously. */
    static boolean of(String classId) {
        // An unknown class, or one with no spellcasting, counts as not spontaneous.
        return PathCraftData.characters().clazz(classId)
                .map(c -> c.spellcasting() != null && c.spellcasting().spontaneous())
                .orElse(false);
    }

    private static int level(String classId, String spellId) {
        // An unknown spell, or one with no level for this class, is grouped at level 0 with
        // cantrips.
        return PathCraftData.characters().spell(spellId)
                .map(s -> s.levels().getOrDefault(classId, 0)).orElse(0);
    }

    /** Spell ids grouped by their level for this class, lowest level first. */
    private static Map<Integer, List<String>> byLevel(String classId, List<String> ids) {
        // TreeMap keeps the levels in ascending order.
        Map<Integer, List<String>> groups = new TreeMap<>();
        ids.forEach(id -> groups.computeIfAbsent(level(classId, id), k -> new ArrayList<>()).add(id));
        return groups;
    }

    /**
     * Per level: a header with the number chosen, the chosen spells (checked, click to remove),
     * then the available ones (unchecked, click to add).
     */
    static void build(LineList page, String classId, String indent, List<String> chosen,
                      List<String> available, Consumer<String> add,
                      Consumer<String> remove) {
        Map<Integer, List<String>> have = byLevel(classId, chosen),
                open = byLevel(classId, available);
        // Union of both, so a level appears even when it has only chosen or only available spells.
        Set<Integer> levels = new TreeSet<>(have.keySet());
        levels.addAll(open.keySet());
        for (int level : levels) {
            // The count covers chosen spells only.
            page.dim(Component.m_237113_(indent + (level == 0 ? "Cantrips" : "Level " + level + " spells")
                    + ": " + have.getOrDefault(level, List.of()).size() + " chosen"));
            for (String id : have.getOrDefault(level, List.of()))
                page.choice(Component.m_237113_(indent + "[x] " + Names.spell(id)), true,
                        () -> remove.accept(id), () -> remove.accept(id)).detail(Info.spell(id));
            for (String id : open.getOrDefault(level, List.of()))
                page.choice(Component.m_237113_(indent + "[ ] " + Names.spell(id)), false,
                        () -> add.accept(id), null).detail(Info.spell(id));
        }
    }

    private SpellsKnown() {}
}
