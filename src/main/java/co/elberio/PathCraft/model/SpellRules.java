package co.elberio.PathCraft.model;

import co.elberio.PathCraft.rules.Abilities;
import co.elberio.PathCraft.rules.SpellMath;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Spell rules for class spellcasting. Pure functions.
 */
public final class SpellRules {

    /**
     * Slots per spell level for a class level with an ability score and a per day
     * multiplier. Cantrips never scale.
     */
    public static int[] slots(ClassDef.Spellcasting casting, int classLevel, int abilityScore, double multiplier) {
        int[] base = casting.baseSlots(classLevel);
        int modifier = Abilities.modifier(abilityScore);
        int[] out = new int[base.length];
        for (int level = 0; level < base.length; level++) {
            // Cantrips keep their base count, with no ability bonus and no multiplier.
            out[level] = level == 0
                    ? base[level]
                    : SpellMath.scaledSlots(base[level] + SpellMath.bonusSlots(modifier, level), multiplier);
        }
        return out;
    }

    /** Every spell that is a cantrip on the class list, sorted by id. */
    public static List<String> cantrips(CharacterData data, String classId) {
        List<String> out = new ArrayList<>();
        for (SpellDef spell : data.spells()) {
            if (spell.cantrip(classId)) out.add(spell.id());
        }
        // This is String's natural order, so uppercase ids sort before lowercase ones.
        out.sort(String::compareTo);
        return out;
    }

    /**
     * Spells a prepared caster adds to its book in one level. At class level 1 the starting
     * book plus the ability modifier; later levels get the flat free amount.
     *
     * @param abilityScore the casting ability, only read at class level 1.
     */
    public static int allowance(ClassDef.Spellcasting casting, int classLevel, int abilityScore) {
        // A caster that isn't prepared, or whose best spell level is below 1, gets no book
        // entries.
        if (!casting.prepared() || casting.highestSpellLevel(classLevel) < 1) return 0;
        if (classLevel == 1) {
            // Clamped at zero. A starting book of 3 with a modifier of -4 gives 0, not -1.
            return Math.max(0, casting.startingBook() + Abilities.modifier(abilityScore));
        }
        return casting.freeSpells();
    }

    /**
     * The spells a caster knows, binned by spell level. The count rules read these totals, not
     * the raw list, because what a caster learns is capped per level.
     */
    public static int[] knownByLevel(CharacterData data, String classId, Collection<String> ids, int length) {
        // There is always at least one bin, even when the table is empty. Ids that are unknown,
        // off this class's list, or past the last bin are silently left uncounted.
        int[] counts = new int[Math.max(length, 1)];
        for (String id : ids) {
            Integer level = data.spell(id).map(spell -> spell.levels().get(classId)).orElse(null);
            if (level != null && level >= 0 && level < counts.length) counts[level]++;
        }
        return counts;
    }

    /**
     * How many more spells the picker may add, by spell level, at a class level. A spontaneous
     * caster takes its table and subtracts what it knows at each level. Everyone else gets
     * nothing here.
     */
    public static int[] room(CharacterData data, ClassDef clazz, int classLevel, Collection<String> known) {
        ClassDef.Spellcasting casting = clazz.spellcasting();
        if (casting == null || !casting.spontaneous()) return new int[0];
        int[] table = casting.knownAt(classLevel);
        int[] have = knownByLevel(data, clazz.id(), known, table.length);
        int[] room = new int[table.length];
        for (int level = 0; level < table.length; level++) {
            // Clamped at zero, so an overfull level does not eat into other levels' room. Table
            // [4,2] with [5,1] known gives room [0,1], and roomLeft is then 1.
            room[level] = Math.max(0, table[level] - have[level]);
        }
        return room;
    }

    /** How many more spells may be learned, in total. */
    public static int roomLeft(CharacterData data, ClassDef clazz, int classLevel, Collection<String> known) {
        int total = 0;
        for (int n : room(data, clazz, classLevel, known)) total += n;
        return total;
    }

    /** The spells a caster may learn from, in alphabetical order. */
    public static List<String> learnable(CharacterData data, ClassDef clazz, int classLevel, Collection<String> known) {
        ClassDef.Spellcasting casting = clazz.spellcasting();
        List<String> out = new ArrayList<>();
        if (casting == null || !casting.spontaneous()) return out;
        int[] room = room(data, clazz, classLevel, known);
        int highest = casting.highestSpellLevel(classLevel);
        for (SpellDef spell : data.spells()) {
            Integer level = spell.levels().get(clazz.id());
            if (level == null || level > highest) continue;
            // Spells at a level with no room left, or beyond the known table, are left out even
            // when the level is castable.
            if (level >= room.length || room[level] <= 0) continue;
            if (known.contains(spell.id())) continue;
            out.add(spell.id());
        }
        out.sort(String::compareTo);
        return out;
    }

    /** Everything a prepared caster's levels have put in its book. */
    public static Set<String> spellbook(CharacterSheet sheet, String classId) {
        // Spells named at several levels of this class collapse to one entry, with no order.
        Set<String> out = new HashSet<>();
        for (CharacterSheet.LevelChoice level : sheet.levels()) {
            if (level.classId().equals(classId)) out.addAll(level.spells());
        }
        return out;
    }

    /**
     * What is wrong with these spells being added at a class level. Checks only the spells
     * added here; what is already known is the caller's to vouch for. Empty is legal.
     *
     * @param abilityScore the casting ability, for the starting book size.
     * @param known        every spell the caster knows before these are added.
     */
    public static List<String> validate(CharacterData data, ClassDef clazz, int classLevel, int abilityScore,
                                        Set<String> known, List<String> added) {
        List<String> problems = new ArrayList<>();
        ClassDef.Spellcasting casting = clazz.spellcasting();
        // This runs before the caster check, so a class that casts nothing may still add nothing.
        if (added.isEmpty()) return problems;
        if (casting == null) {
            problems.add(clazz.id() + " doesn't cast spells");
            return problems;
        }
        if (casting.spontaneous()) {
            return validateKnown(data, clazz, classLevel, known, added);
        }
        int allowed = allowance(casting, classLevel, abilityScore);
        // The size counts every entry, including unknown ids and repeats, each of which is also
        // reported on its own.
        if (added.size() > allowed) {
            problems.add("this level adds " + added.size() + " spells to the spellbook, " + allowed + " allowed");
        }
        int highest = casting.highestSpellLevel(classLevel);
        // Seeding with the known spells makes a repeat flag whether it matches an earlier spell or
        // one earlier in this same list. The check below still runs after a list or level problem,
        // so one spell can earn two messages.
        Set<String> seen = new HashSet<>(known);
        for (String id : added) {
            SpellDef spell = data.spell(id).orElse(null);
            if (spell == null) {
                problems.add("unknown spell " + id);
                continue;
            }
            Integer level = spell.levels().get(clazz.id());
            if (level == null) {
                problems.add(id + " isn't on the " + clazz.id() + " list");
            } else if (level == 0) {
                problems.add(id + " is a cantrip, which the book already holds");
            } else if (level > highest) {
                problems.add(id + " is a level " + level + " spell and " + clazz.id()
                        + " level " + classLevel + " casts up to level " + highest);
            } else if (classLevel == 1 && level != 1) {
                problems.add("the starting spellbook holds 1st-level spells, not " + id
                        + " (level " + level + ")");
            }
            if (!seen.add(id)) problems.add(id + " is already in the spellbook");
        }
        return problems;
    }

    /** Checks spells added by a spontaneous caster against its list and its per-level known table. */
    private static List<String> validateKnown(CharacterData data, ClassDef clazz,
                                              int classLevel, Set<String> known, List<String> added) {
        List<String> problems = new ArrayList<>();
        int highest = clazz.spellcasting().highestSpellLevel(classLevel);
        Set<String> seen = new HashSet<>(known);
        // Only first occurrences join this list, so a repeat never counts twice against the table.
        // Off-list spells join too, but knownByLevel drops them because they have no level here.
        List<String> allSpells = new ArrayList<>(known);
        for (String id : added) {
            SpellDef spell = data.spell(id).orElse(null);
            // Skipping here also skips the repeat check, so an unknown id is reported once and
            // never counted.
            if (spell == null) {
                problems.add("unknown spell " + id);
                continue;
            }
            Integer level = spell.levels().get(clazz.id());
            if (level == null) {
                problems.add(id + " isn't on the " + clazz.id() + " list");
            } else if (level > highest) {
                problems.add(id + " is a level " + level + " spell and " + clazz.id()
                        + " level " + classLevel + " casts up to level " + highest);
            }
            if (!seen.add(id)) {
                problems.add(id + " is already known");
            } else {
                allSpells.add(id);
            }
        }
        int[] table = clazz.spellcasting().knownAt(classLevel);
        int[] have = knownByLevel(data, clazz.id(), allSpells, table.length);
        for (int level = 0; level < have.length; level++) {
            int allowed = level < table.length ? table[level] : 0;
            if (have[level] > allowed) {
                problems.add(have[level] + " spells known of level " + level + ", "
                        + allowed + " allowed at " + clazz.id() + " level " + classLevel);
            }
        }
        return problems;
    }

    private SpellRules() {
    }
}
