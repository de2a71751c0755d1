package co.elberio.PathCraft.model;

import co.elberio.PathCraft.rules.HitDie;
import co.elberio.PathCraft.rules.Progression;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A PathCraft class as authored: a d20-progression rule set plus its per-level
 * feature list.
 *
 * @param skillRanksPerLevel skill ranks per level
 * @param weaponProficiencies weapon category slugs
 * @param armorProficiencies armor category slugs
 * @param shieldProficiency whether this class begins with shield training
 * @param levels features by class level
 * @param quickBuild the auto-build template, or {@code null}
 * @param spellcasting the casting rules, or {@code null} for non-casters
 * @param roles combat roles and world-interaction roles the class plays
 */
public record ClassDef(String id,
                       HitDie hitDie,
                       Progression.Bab bab,
                       Set<String> goodSaves,
                       int skillRanksPerLevel,
                       Set<String> classSkills,
                       List<String> weaponProficiencies,
                       List<String> armorProficiencies,
                       boolean shieldProficiency,
                       Map<Integer, List<FeatureSpec>> levels,
                       QuickBuild quickBuild,
                       Spellcasting spellcasting,
                       Roles roles) {

    /**
     * Roles a class plays in a team.
     *
     * @param combat what they fight with
     * @param world what they do in the world
     */
    public record Roles(List<String> combat, List<String> world) {
        /**
         * This is the default that the twelve-argument constructor supplies.
         */
        public static final Roles NONE = new Roles(List.of(), List.of());

        public Roles {
            combat = List.copyOf(combat);
            world = List.copyOf(world);
        }
    }

    /** @param spellcasting the casting rules, or {@code null} for non-casters */
    public ClassDef(String id, HitDie hitDie, Progression.Bab bab, Set<String> goodSaves,
                    int skillRanksPerLevel, Set<String> classSkills,
                    List<String> weaponProficiencies, List<String> armorProficiencies,
                    boolean shieldProficiency, Map<Integer, List<FeatureSpec>> levels,
                    QuickBuild quickBuild, Spellcasting spellcasting) {
        this(id, hitDie, bab, goodSaves, skillRanksPerLevel, classSkills,
                weaponProficiencies, armorProficiencies, shieldProficiency,
                levels, quickBuild, spellcasting, Roles.NONE);
    }

    /**
     * quickBuild and spellcasting may be null and are stored as given. Any of the collections
     * being null throws.
     */
    public ClassDef {
        goodSaves = Set.copyOf(goodSaves);
        classSkills = Set.copyOf(classSkills);
        weaponProficiencies = List.copyOf(weaponProficiencies);
        armorProficiencies = List.copyOf(armorProficiencies);
        // Only the map is copied; the per-level feature lists are kept as passed.
        levels = Map.copyOf(levels);
    }

    /**
     * How a class builds itself when a player isn't choosing.
     *
     * @param scores the six base scores
     * @param adventuring adventuring skills to train
     * @param background background skills to train
     * @param feats feats to take, in order
     * @param abilityIncreases ability score increases, in order
     * @param faith the declared faith the template carries, or {@code null}
     * @param arcane the declared arcane commitment the template carries, or {@code null}
     */
    public record QuickBuild(int[] scores,
                             List<String> adventuring,
                             List<String> background,
                             List<CharacterSheet.FeatPick> feats,
                             List<Ability> abilityIncreases,
                             List<String> spells,
                             List<String> talents,
                             CharacterSheet.Faith faith,
                             CharacterSheet.Arcane arcane) {
        /** Convenience for templates that declare no arcane commitment. */
        public QuickBuild(int[] scores, List<String> adventuring, List<String> background,
                          List<CharacterSheet.FeatPick> feats, List<Ability> abilityIncreases,
                          List<String> spells, List<String> talents, CharacterSheet.Faith faith) {
            // Every shorter constructor ends here with the missing parts filled in as null or
            // empty lists.
            this(scores, adventuring, background, feats, abilityIncreases, spells, talents, faith, null);
        }

        /** Convenience for templates that declare no faith or arcane commitment. */
        public QuickBuild(int[] scores, List<String> adventuring, List<String> background,
                          List<CharacterSheet.FeatPick> feats, List<Ability> abilityIncreases,
                          List<String> spells, List<String> talents) {
            this(scores, adventuring, background, feats, abilityIncreases, spells, talents, null, null);
        }

        /** Convenience for templates with no talents. */
        public QuickBuild(int[] scores, List<String> adventuring, List<String> background,
                          List<CharacterSheet.FeatPick> feats, List<Ability> abilityIncreases, List<String> spells) {
            this(scores, adventuring, background, feats, abilityIncreases, spells, List.of());
        }

        /**
         * Null lists or scores throw here. The scores clone, together with the accessor below,
         * keeps the template's array private.
         */
        public QuickBuild {
            talents = List.copyOf(talents);
            scores = scores.clone();
            adventuring = List.copyOf(adventuring);
            background = List.copyOf(background);
            feats = List.copyOf(feats);
            abilityIncreases = List.copyOf(abilityIncreases);
            spells = List.copyOf(spells);
        }

        public int[] scores() {
            return scores.clone();
        }
    }

    /**
     * @param tradition the spell tradition this caster is fixed to
     * @param style how spells interact with slots: {@code prepared} or
     *              {@code spontaneous}, among others
     * @param perDay daily slots by class level
     * @param knowsList whether the caster learns a spell list
     * @param casterLevelOffset caster level offset relative to class level
     * @param known spells known by class level
     */
    public record Spellcasting(String tradition,
                               String style,
                               Ability ability,
                               Map<Integer, int[]> perDay,
                               int startingBook,
                               int freeSpells,
                               boolean knowsList,
                               int casterLevelOffset,
                               Map<Integer, int[]> known) {

        /** Convenience for callers without a list flag, CL offset or known-counts. */
        public Spellcasting(String tradition, String style, Ability ability,
                            Map<Integer, int[]> perDay, int startingBook,
                            int freeSpells) {
            this(tradition, style, ability, perDay, startingBook, freeSpells,
                    false, 0, Map.of());
        }

        /** Convenience for callers without a CL offset — most classes. */
        public Spellcasting(String tradition, String style, Ability ability,
                            Map<Integer, int[]> perDay, int startingBook,
                            int freeSpells, boolean knowsList) {
            this(tradition, style, ability, perDay, startingBook, freeSpells,
                    knowsList, 0, Map.of());
        }

        /** Convenience for callers without known-counts. */
        public Spellcasting(String tradition, String style, Ability ability,
                            Map<Integer, int[]> perDay, int startingBook,
                            int freeSpells, boolean knowsList,
                            int casterLevelOffset) {
            this(tradition, style, ability, perDay, startingBook, freeSpells,
                    knowsList, casterLevelOffset, Map.of());
        }

        public Spellcasting {
            // Defensive copy deep enough that no caller holds a mutable row.
            var copy = new HashMap<Integer, int[]>();
            perDay.forEach((level, slots) -> copy.put(level, slots.clone()));
            perDay = Map.copyOf(copy);
            var knownCopy = new HashMap<Integer, int[]>();
            known.forEach((level, counts) -> knownCopy.put(level, counts.clone()));
            known = Map.copyOf(knownCopy);
        }

        /** Spells known at a given class level, capped at the highest listed level. */
        public int[] knownAt(int classLevel) {
            // A class level above the highest key reads the highest key's row. For example, with
            // keys 1 to 20, level 23 reads row 20. A level below the lowest key, a gap, or an
            // empty map yields an empty array.
            int[] counts = known.get(Math.min(classLevel,
                    known.keySet().stream().mapToInt(Integer::intValue).max().orElse(0)));
            return counts == null ? new int[0] : counts.clone();
        }

        /** Whether the class casts spontaneously. */
        public boolean spontaneous() {
            // This is an exact, case-sensitive match. A style that is neither value makes both
            // spontaneous() and prepared() false.
            return style.equals("spontaneous");
        }

        /** Base daily slots for a class level, capped at the highest listed level. */
        public int[] baseSlots(int classLevel) {
            // The same capping applies as in knownAt. For example, with keys 1 to 20, level 25
            // gives row 20's slots. An unlisted lower level gives an empty array.
            int[] slots = perDay.get(Math.min(classLevel, perDay.keySet().stream()
                    .mapToInt(Integer::intValue).max().orElse(0)));
            return slots == null ? new int[0] : slots.clone();
        }

        /** Index of the highest spell level with any slots at a given class level, or -1. */
        public int highestSpellLevel(int classLevel) {
            // The array index is the spell level. A row of {3, 2, 0} gives 1. An all-zero or empty
            // row gives -1.
            int[] slots = baseSlots(classLevel);
            int highest = -1;
            for (int i = 0; i < slots.length; i++) {
                if (slots[i] > 0) highest = i;
            }
            return highest;
        }

        /** Whether the class prepares its spells. */
        public boolean prepared() {
            return style.equals("prepared");
        }
    }

    /** Saving-throw progression for the named save. */
    public Progression.Save save(String which) {
        // Any save name not listed as good, including an unknown name, is treated as poor.
        return goodSaves.contains(which) ? Progression.Save.GOOD : Progression.Save.POOR;
    }

    /** The class features unlocked at a given class level. */
    public List<FeatureSpec> featuresAt(int classLevel) {
        // Levels with no listed features give an empty list instead of null.
        return levels.getOrDefault(classLevel, List.of());
    }
}
