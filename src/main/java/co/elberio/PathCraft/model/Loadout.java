package co.elberio.PathCraft.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Spell preparation: the spells a class can prepare from, and the prepared
 * list per class, filled, validated and chosen here. Pure model functions.
 */
public final class Loadout {

    // =============================================================
    //  The known slate
    // =============================================================

    /**
     * The spells a class can prepare from, by {@code spellId → level}. For a
     * spellbook caster that is the learned set ({@link SpellRules#spellbook});
     * for a caster that knows its whole list, every data spell the class can
     * cast up to the highest spell level it reaches, plus its domain spells.
     * Cantrips are included at level 0 unless the class casts spontaneously.
     * Spells of a barred school are left out.
     */
    public static Map<String, Integer> book(CharacterData data, CharacterSheet sheet, String classId) {
        // A TreeMap keeps spell ids sorted. This id order is the book order that fill uses to
        // break ties.
        Map<String, Integer> book = new java.util.TreeMap<>();
        ClassDef clazz = data.clazz(classId).orElse(null);
        // Cantrips are prepared like any other spell, except by a spontaneous caster.
        if (clazz == null || clazz.spellcasting() == null || !clazz.spellcasting().spontaneous()) {
            for (String id : SpellRules.cantrips(data, classId)) {
                book.put(id, 0);
            }
        }
        if (clazz != null && clazz.spellcasting() != null && clazz.spellcasting().knowsList()) {
            // The class level, counted as the stored levels in this class, sets the highest spell
            // level.
            int highest = clazz.spellcasting().highestSpellLevel(
                    (int) sheet.levels().stream().filter(l -> l.classId().equals(classId)).count());
            for (SpellDef spell : data.spells()) {
                Integer level = spell.levels().get(classId);
                if (level != null && level >= 1 && level <= highest) {
                    book.put(spell.id(), level);
                }
            }
            // Domain spells join the list at the lowest level they are granted at.
            domainSpells(data, sheet, classId).forEach((id, level) -> book.merge(id, level, Math::min));
            // A barred school is off the book, domain spells included.
            return withoutBarred(data, sheet, book);
        }
        // For a spellbook caster, a learned spell is left out when it is missing from the data or
        // not on this class's list.
        for (String id : SpellRules.spellbook(sheet, classId)) {
            data.spell(id).map(s -> s.levels().get(classId)).ifPresent(level -> book.put(id, level));
        }
        return withoutBarred(data, sheet, book);
    }

    /** The school a specialist has given up, or empty for a non-specialist. */
    public static String barredSchool(CharacterData data, CharacterSheet sheet) {
        // An opposition id missing from the data yields the empty string, so nothing is barred.
        return sheet.arcane() != null && sheet.arcane().hasOpposition()
                ? data.school(sheet.arcane().opposition()).map(SchoolDef::school).orElse("")
                : "";
    }

    private static Map<String, Integer> withoutBarred(
            CharacterData data, CharacterSheet sheet, Map<String, Integer> book) {
        String barred = barredSchool(data, sheet);
        if (!barred.isEmpty()) {
            // Removing through keySet removes the map entries themselves. A spell id missing from
            // the data is kept.
            book.keySet().removeIf(id -> data.spell(id)
                    .map(s -> s.school().equals(barred))
                    .orElse(false));
        }
        return book;
    }

    /**
     * The extra spells a casting class prepares into bonus slots, by
     * {@code spellId → level}: its arcane-school spells and, for a class that
     * knows its whole list, the spells of its domains. Domains come from the
     * faith (when the class chooses a deity at level 1) and from talents that
     * grant a domain to the class. A domain spell goes in at the lower of the
     * domain's level and the class list's level, up to the highest spell level
     * the class reaches. Empty for a non-caster.
     */
    public static Map<String, Integer> domainSpells(CharacterData data, CharacterSheet sheet, String classId) {
        Map<String, Integer> result = new java.util.TreeMap<>();
        ClassDef clazz = data.clazz(classId).orElse(null);
        if (clazz == null || clazz.spellcasting() == null) {
            return result;
        }
        // School spells apply to spellbook casters too. Only a class that knows its whole list
        // goes on to add domains.
        schoolSpells(data, sheet, classId, clazz).forEach((id, level) -> result.merge(id, level, Math::min));
        if (!clazz.spellcasting().knowsList()) {
            return result;
        }
        List<String> domains = new ArrayList<>();
        // Faith domains count only for a class that offers the deity choice at level 1.
        if (sheet.faith() != null
                && clazz.featuresAt(1).stream().anyMatch(f -> f.is("pathcraft:deity_choice"))) {
            domains.addAll(sheet.faith().domains());
        }
        for (CharacterSheet.LevelChoice level : sheet.levels()) {
            for (String talentId : level.talents()) {
                // A talent grants a domain only to the class named in its class param.
                data.talent(talentId).ifPresent(t -> t.features().stream()
                        .filter(f -> f.is("pathcraft:grant_domain")
                                && f.string("class").orElse("").equals(classId))
                        .forEach(f -> f.string("domain").ifPresent(domains::add)));
            }
        }
        if (domains.isEmpty()) {
            return result;
        }
        int highest = clazz.spellcasting()
                .highestSpellLevel((int) sheet.levels().stream().filter(l -> l.classId().equals(classId)).count());
        for (String domainId : domains) {
            data.domain(domainId).ifPresent(domain -> domain.spells().forEach((level, spellId) -> {
                SpellDef spell = data.spell(spellId).orElse(null);
                if (spell == null || level < 1) {
                    return; // unknown spell or invalid level
                }
                Integer onList = spell.levels().get(classId);
                // A domain spell not on the class list goes in at its domain level.
                int at = onList == null ? level : Math.min(level, onList);
                if (at >= 1 && at <= highest) {
                    // A spell in two domains keeps the lower level.
                    result.merge(spellId, at, Math::min); // overlapping domains: lowest level
                }
            }));
        }
        return result;
    }

    /**
     * The arcane-school spells of a class with an arcane school at level 1:
     * spellbook spells of the chosen school (every school for a universalist),
     * up to the highest spell level the class reaches, without the barred school.
     */
    private static Map<String, Integer> schoolSpells(
            CharacterData data, CharacterSheet sheet, String classId, ClassDef clazz) {
        Map<String, Integer> result = new java.util.TreeMap<>();
        SchoolDef school = sheet.arcane() == null ? null
                : data.school(sheet.arcane().school()).orElse(null);
        // Without a known school, or when the class has no arcane-school feature at level 1, the
        // result is empty.
        if (school == null || clazz.featuresAt(1).stream().noneMatch(f -> f.is("pathcraft:arcane_school"))) {
            return result;
        }
        int highest = clazz.spellcasting().highestSpellLevel(
                (int) sheet.levels().stream().filter(l -> l.classId().equals(classId)).count());
        for (String id : SpellRules.spellbook(sheet, classId)) {
            SpellDef spell = data.spell(id).orElse(null);
            Integer level = spell == null ? null : spell.levels().get(classId);
            if (level == null || level < 1 || level > highest) {
                continue;
            }
            // The spell is not null here, because a null spell leaves the level null and was
            // skipped above.
            if (school.universalist() || spell.school().equals(school.school())) {
                result.merge(id, level, Math::min);
            }
        }
        String barred = barredSchool(data, sheet);
        result.keySet().removeIf(id -> data.spell(id).map(s -> s.school().equals(barred)).orElse(false));
        return result;
    }

    /**
     * The bonus domain slots per spell level: one for each level from 1 up that
     * carries a domain spell, beyond the plain allowance.
     */
    public static int[] domainSlots(Map<String, Integer> domainSpells, int length) {
        // The index is the spell level. Level 0 is never set, so cantrips get no domain slot. A
        // level gets one bonus slot however many domain spells it has.
        int[] result = new int[length];
        for (int level : domainSpells.values()) {
            if (level >= 1 && level < length) {
                result[level] = 1;
            }
        }
        return result;
    }

    /**
     * Whether a spell prepared at {@code level} is a domain spell at that level,
     * so it may fill the bonus slot instead of a plain one.
     */
    private static boolean isDomain(Map<String, Integer> domainSpells, String spellId, int level) {
        // The default of -1 never equals a real level, so a spell missing from the domain map
        // never counts as a domain spell.
        return domainSpells.getOrDefault(spellId, -1) == level;
    }

    private static int domainSlotsAt(int[] domainSlots, int level) {
        // Levels past the array get no bonus slot, which lets callers pass an empty array.
        return level < domainSlots.length ? domainSlots[level] : 0;
    }

    // =============================================================
    //  Fill — allowance changed: GROW IN PLACE
    // =============================================================

    /**
     * The class's prepared list after its allowance changed; {@code slots} is
     * the allowance by spell level.
     *
     * <p>Entries of other classes are kept. Entries of {@code classId} still in
     * the book keep their place per level, used ones first; each level is
     * trimmed to its allowance and filled up with the least-prepared spells of
     * that level from the book.
     *
     * @param book {@code spellId → level} ({@link #book})
     */
    public static List<PreparedSpell> fill(
            Collection<PreparedSpell> current, String classId, int[] slots, Map<String, Integer> book) {
        return fill(current, classId, slots, book, new int[0], Map.of());
    }

    /**
     * {@link #fill(Collection, String, int[], Map)} with bonus domain slots:
     * {@code domainSlots} is the bonus allowance per spell level, which only a
     * domain spell prepared at its domain level may fill.
     */
    public static List<PreparedSpell> fill(
            Collection<PreparedSpell> current, String classId, int[] slots, Map<String, Integer> book,
            int[] domainSlots, Map<String, Integer> domainSpells) {
        // Other classes' entries come first in their given order. This class's entries follow,
        // level by level.
        List<PreparedSpell> result = new ArrayList<>();
        for (PreparedSpell p : current) {
            if (!p.classId().equals(classId)) {
                result.add(p);
            }
        }
        // Entries of this class at levels beyond the slots array are dropped.
        for (int level = 0; level < slots.length; level++) {
            final int spellLevel = level;
            int plain = slots[level];
            int domain = domainSlotsAt(domainSlots, level);
            List<PreparedSpell> kept = new ArrayList<>();
            for (PreparedSpell p : current) {
                if (p.classId().equals(classId) && p.spellLevel() == spellLevel
                        && book.containsKey(p.spellId())) {
                    kept.add(p);
                }
            }
            // Used entries sort first, so trimming drops unused ones first.
            // Non-domain entries beyond the plain allowance go before the total is trimmed.
            kept.sort((a, b) -> Boolean.compare(!a.used(), !b.used()));
            // After the sort, the last non-domain entry is an unused one whenever one exists.
            while (nonDomain(kept, domainSpells) > plain) {
                removeLast(kept, p -> !isDomain(domainSpells, p.spellId(), spellLevel));
            }
            // Trimming the total from the end again drops unused entries first.
            while (kept.size() > plain + domain) {
                kept.remove(kept.size() - 1);
            }
            List<String> candidates = book.entrySet().stream()
                    .filter(e -> e.getValue() == spellLevel)
                    .map(Map.Entry::getKey)
                    .toList();
            List<String> domainCandidates =
                    candidates.stream().filter(id -> isDomain(domainSpells, id, spellLevel)).toList();
            while (kept.size() < plain + domain) {
                // Counts the domain spells already kept at this level against the bonus slots.
                boolean needDomain = domain > 0
                        && kept.stream().filter(p -> isDomain(domainSpells, p.spellId(), spellLevel)).count() < domain;
                // Take a domain spell while the bonus slot is open, or once the plain slots are full.
                boolean onlyDomain = needDomain && !domainCandidates.isEmpty()
                        || nonDomain(kept, domainSpells) >= plain;
                List<String> pool = onlyDomain ? domainCandidates : candidates;
                if (pool.isEmpty()) {
                    break;
                }
                // Least-prepared candidate, ties resolved by the book's own order.
                String least = pool.get(0);
                long fewest = Long.MAX_VALUE;
                for (String candidate : pool) {
                    // Counting within this level's kept entries means a spell repeats only once
                    // every candidate is prepared as often. For example, with candidates a and b
                    // and one a kept, b is taken.
                    long count = kept.stream().filter(p -> p.spellId().equals(candidate)).count();
                    if (count < fewest) {
                        fewest = count;
                        least = candidate;
                    }
                }
                // New entries start unused.
                kept.add(new PreparedSpell(classId, least, spellLevel, false));
            }
            result.addAll(kept);
        }
        return result;
    }

    /**
     * Fits a class's open slots to its allowance: from spell level 1 up, the
     * open entries of each level are trimmed the way {@link #fill} trims (used
     * ones kept first) and topped up with new open entries. Entries of other
     * classes are kept.
     */
    public static List<PreparedSpell> fillOpen(
            Collection<PreparedSpell> current, String classId, int[] slots) {
        List<PreparedSpell> result = new ArrayList<>();
        for (PreparedSpell p : current) {
            if (!p.classId().equals(classId)) {
                result.add(p);
            }
        }
        // Only open entries of this class survive. Its other entries, and any at level 0, are
        // dropped.
        for (int level = 1; level < slots.length; level++) {
            final int spellLevel = level;
            List<PreparedSpell> kept = new ArrayList<>();
            for (PreparedSpell p : current) {
                if (p.classId().equals(classId) && p.open() && p.spellLevel() == spellLevel) {
                    kept.add(p);
                }
            }
            // The sort is stable, so used entries come first in their original order.
            kept.sort((a, b) -> Boolean.compare(!a.used(), !b.used()));
            while (kept.size() > slots[level]) {
                kept.remove(kept.size() - 1);
            }
            while (kept.size() < slots[level]) {
                kept.add(new PreparedSpell(classId, "pathcraft:open_slot", spellLevel, false));
            }
            result.addAll(kept);
        }
        return result;
    }

    private static int nonDomain(List<PreparedSpell> spells, Map<String, Integer> domainSpells) {
        return (int) spells.stream()
                .filter(p -> !isDomain(domainSpells, p.spellId(), p.spellLevel()))
                .count();
    }

    private static void removeLast(List<PreparedSpell> spells, Predicate<PreparedSpell> which) {
        for (int i = spells.size() - 1; i >= 0; i--) {
            if (which.test(spells.get(i))) {
                spells.remove(i);
                return;
            }
        }
    }

    // =============================================================
    //  Validate
    // =============================================================

    /**
     * Why this prepared list cannot be loaded: a spell the class does not hold,
     * or more spells at a level than it has slots. Empty when it is fine.
     *
     * @param book {@code spellId → level} ({@link #book})
     */
    public static List<String> validate(
            List<String> chosen, String classId, int[] slots, Map<String, Integer> book) {
        return validate(chosen, classId, slots, book, new int[0], Map.of());
    }

    /** {@link #validate(List, String, int[], Map)} with bonus domain slots. */
    public static List<String> validate(
            List<String> chosen, String classId, int[] slots, Map<String, Integer> book,
            int[] domainSlots, Map<String, Integer> domainSpells) {
        return validate(chosen, classId, slots, book, domainSlots, domainSpells, Map.of());
    }

    /**
     * The full validate: entries are {@link SpellRef} strings, possibly with
     * metamagic; {@code costs} is the character's metamagic slot cost per kind,
     * and a kind missing from it is a problem. A metamagic entry is prepared at
     * its base level plus its cost, and cantrips take no metamagic. A domain
     * slot holds only a plain domain spell at its own level.
     */
    public static List<String> validate(
            List<String> chosen, String classId, int[] slots, Map<String, Integer> book,
            int[] domainSlots, Map<String, Integer> domainSpells, Map<String, Integer> costs) {
        List<String> problems = new ArrayList<>();
        // The arrays are at least length 1. With an empty slots array every entry fails the level
        // check below.
        int[] counts = new int[Math.max(slots.length, 1)];
        int[] plainCounts = new int[Math.max(slots.length, 1)];
        for (String entry : chosen) {
            SpellRef ref = SpellRef.parse(entry);
            String id = ref.spellId();
            Integer base = book.get(id);
            if (base == null) {
                problems.add(id + " isn't in your spellbook");
                continue;
            }
            int cost = Metamagic.slotCost(ref.metamagic(), costs);
            // A negative cost means a kind the character has no cost for.
            if (cost < 0) {
                problems.add(entry + " has metamagic you don't have");
                continue;
            }
            if (cost > 0 && base == 0) {
                problems.add(id + " is a cantrip, and a cantrip takes no metamagic");
                continue;
            }
            int level = base + cost;
            // An entry above the highest slot level is reported and not counted.
            if (level >= slots.length) {
                problems.add(entry + " is a level " + level + " spell and you have no such slots");
                continue;
            }
            counts[level]++;
            // A plain domain spell at its own level counts only toward the total, so it may take
            // the bonus slot.
            if (ref.plain() && isDomain(domainSpells, id, level)) {
                continue;
            }
            // Metamagic entries always take a plain slot.
            plainCounts[level]++;
        }
        for (int level = 0; level < slots.length; level++) {
            int domain = domainSlotsAt(domainSlots, level);
            // The plain-slot check runs only when the total fits, so each level reports at most
            // one problem.
            if (counts[level] > slots[level] + domain) {
                problems.add("level " + level
                        + ": " + counts[level] + " prepared, " + slots[level] + " slots"
                        + (domain > 0 ? " and a domain slot" : ""));
            } else if (plainCounts[level] > slots[level]) {
                problems.add("level " + level
                        + ": " + plainCounts[level] + " prepared that are not domain spells, "
                        + slots[level] + " slots (the domain slot holds a domain spell only)");
            }
        }
        return problems;
    }

    // =============================================================
    //  Choose
    // =============================================================

    /**
     * Sets {@code classId}'s prepared list to exactly {@code chosen}, leaving
     * other classes' entries alone.
     */
    public static List<PreparedSpell> choose(
            Collection<PreparedSpell> current, List<String> chosen,
            String classId, Map<String, Integer> book) {
        return choose(current, chosen, classId, book, Map.of());
    }

    /**
     * {@link #choose(Collection, List, String, Map)} keeping each entry's
     * {@link SpellRef} metamagic: such an entry is prepared at its base level
     * plus its slot cost.
     */
    public static List<PreparedSpell> choose(
            Collection<PreparedSpell> current, List<String> chosen,
            String classId, Map<String, Integer> book, Map<String, Integer> costs) {
        List<PreparedSpell> result = new ArrayList<>();
        for (PreparedSpell p : current) {
            if (!p.classId().equals(classId)) {
                result.add(p);
            }
        }
        for (String entry : chosen) {
            SpellRef ref = SpellRef.parse(entry);
            // Each entry's spell id must be a key of the book, as validate checks. An unknown
            // metamagic kind costs nothing here.
            result.add(new PreparedSpell(classId, ref.spellId(),
                    book.get(ref.spellId()) + Math.max(0, Metamagic.slotCost(ref.metamagic(), costs)),
                    false, ref.metamagic()));
        }
        return result;
    }

    private Loadout() {
    }
}
