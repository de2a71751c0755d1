package co.elberio.PathCraft.model;

import co.elberio.PathCraft.rules.Abilities;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Rules that span data + sheet: creation and level-up validation, and the
 * lookups that answer "what does this level grant".
 *
 * <p>The validators return a list of human-readable problems. The arithmetic
 * itself lives in {@link StatCompiler}.
 */
public final class CharacterRules {

    public static final int LEVEL_CAP = 20;

    /** Background skill ranks a level gives. */
    public static final int BACKGROUND_RANKS = 2;

    /** The same, when solo. */
    public static final int BACKGROUND_RANKS_SOLO = 4;

    /** The potion effects a potion feat can be taken for. */
    public static final Set<String> POTION_EFFECTS = Set.of(
            "minecraft:speed",
            "minecraft:strength",
            "minecraft:regeneration",
            "minecraft:jump_boost",
            "minecraft:instant_health",
            "minecraft:instant_damage",
            "minecraft:poison",
            "minecraft:slowness");

    /** The weapon groups a feat can be taken for. */
    public static final Set<String> WEAPON_GROUPS = Set.of(
            "blades", "axes", "picks_and_hammers", "shovels", "close", "spears", "bows", "crossbows",
            "natural");

    /** Problems with a creation pick, empty when the sheet is buildable. */
    public static List<String> validateCreation(CharacterSheet sheet, CharacterData data, int pointBuyBudget) {
        List<String> problems = new ArrayList<>();
        if (sheet.isCommoner()) {
            problems.add("choose a race");
            return problems;
        }
        RaceDef race = data.race(sheet.raceId()).orElse(null);
        if (race == null) {
            problems.add("unknown race " + sheet.raceId());
        } else if (race.anyAbilityBonus() != 0 && sheet.raceBonus() == null) {
            problems.add(race.id() + " puts its +" + race.anyAbilityBonus() + " in any one ability: choose which");
        } else if (race.anyAbilityBonus() == 0 && sheet.raceBonus() != null) {
            problems.add(race.id() + " has no ability bonus to place");
        }
        if (!PointBuy.valid(sheet.baseScores(), pointBuyBudget)) {
            problems.add("the ability scores must be 7 to 18 and cost at most " + pointBuyBudget
                    + " points (they cost " + safeCost(sheet.baseScores()) + ")");
        }
        if (sheet.favoredClass() != null && data.clazz(sheet.favoredClass()).isEmpty()) {
            problems.add("unknown favored class " + sheet.favoredClass());
        }
        return problems;
    }

    /** A total for a message, even when the scores themselves are the problem. */
    private static String safeCost(int[] scores) {
        try {
            // The catch lets the message still build when the scores are outside what the total
            // accepts.
            return Integer.toString(PointBuy.total(scores));
        } catch (IllegalArgumentException e) {
            return "an invalid total";
        }
    }

    /**
     * Replays the whole sheet from zero, surfacing problems against the level
     * that caused them.
     */
    public static List<String> validateSheet(
            CharacterSheet sheet, CharacterData data, int pointBuyBudget, int levelCap, boolean solo) {
        List<String> problems = new ArrayList<>(validateCreation(sheet, data, pointBuyBudget));
        // Levels are not replayed when creation itself has problems. Only the creation problems
        // are returned.
        if (!problems.isEmpty()) {
            return problems;
        }
        // A caller's cap is checked on the whole sheet. Each level is still held to LEVEL_CAP by
        // validateNextLevel.
        if (sheet.level() > levelCap) {
            problems.add("the level cap is " + levelCap);
            return problems;
        }
        // Replaying from an empty sheet checks each level against only the levels before it, so a
        // problem is reported against the level that caused it. growing.level() + 1 is the level
        // being added on that pass.
        CharacterSheet growing = sheet.truncated(0);
        for (CharacterSheet.LevelChoice choice : sheet.levels()) {
            for (String problem : validateNextLevel(growing, choice, data, solo)) {
                problems.add("level " + (growing.level() + 1) + ": " + problem);
            }
            growing = growing.withLevel(choice);
        }
        // Faith and school are checked once against the finished sheet, since any level's class
        // can be the one that asks.
        problems.addAll(validateFaith(sheet, data));
        problems.addAll(validateArcane(sheet, data));
        return problems;
    }

    /**
     * The most domains any of the character's classes grants through its deity
     * choice, or zero when none of them has one.
     */
    public static int faithDomains(CharacterSheet sheet, CharacterData data) {
        int most = 0;
        for (CharacterSheet.LevelChoice level : sheet.levels()) {
            ClassDef clazz = data.clazz(level.classId()).orElse(null);
            if (clazz == null) continue;
            // Only class-level-1 features are read. A deity choice without "domains" counts as 2,
            // and the largest count across all the character's classes wins.
            most = Math.max(most, clazz.featuresAt(1).stream()
                    .filter(f -> f.is("pathcraft:deity_choice"))
                    .mapToInt(f -> f.integer("domains", 2))
                    .max().orElse(0));
        }
        return most;
    }

    /** Whether any of the character's classes asks for a deity. */
    public static boolean asksFaith(CharacterSheet sheet, CharacterData data) {
        for (CharacterSheet.LevelChoice level : sheet.levels()) {
            ClassDef clazz = data.clazz(level.classId()).orElse(null);
            if (clazz != null && clazz.featuresAt(1).stream()
                    .anyMatch(f -> f.is("pathcraft:deity_choice"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * False when any of the character's classes has a deity choice that doesn't
     * accept a philosophy in place of a deity.
     */
    public static boolean allowsPhilosophy(CharacterSheet sheet, CharacterData data) {
        for (CharacterSheet.LevelChoice level : sheet.levels()) {
            ClassDef clazz = data.clazz(level.classId()).orElse(null);
            if (clazz == null) continue;
            boolean choosesADeity = clazz.featuresAt(1).stream().anyMatch(
                    f -> f.is("pathcraft:deity_choice") && !f.flag("philosophy", true));
            if (choosesADeity) return false;
        }
        return true;
    }

    /**
     * Whether the character stands before the faith pick: a class asks, and
     * there is no faith yet.
     */
    public static boolean needsFaith(CharacterSheet sheet, CharacterData data) {
        return sheet.faith() == null && asksFaith(sheet, data);
    }

    /** Problems with a faith choice, or with taking one where nothing asks. */
    public static List<String> validateFaith(CharacterSheet sheet, CharacterData data) {
        List<String> problems = new ArrayList<>();
        CharacterSheet.Faith faith = sheet.faith();
        if (faith == null) {
            return problems;
        }
        int want = faithDomains(sheet, data);
        if (!asksFaith(sheet, data)) {
            problems.add("no class of this character follows a deity");
            return problems;
        }
        if (faith.philosophy() && !allowsPhilosophy(sheet, data)) {
            problems.add("a paladin follows a deity, not a philosophy");
        }
        // A philosophy has no deity, so its domains are checked for existence only, not against a
        // deity's list.
        DeityDef deity = faith.philosophy() ? null : data.deity(faith.deity()).orElse(null);
        if (!faith.philosophy() && deity == null) {
            problems.add("unknown deity " + faith.deity());
        }
        // The count must match exactly. When no class sets "domains", the required count is 2.
        if (faith.domains().size() != want) {
            problems.add("take " + want + " domains, not " + faith.domains().size());
        }
        // Fewer distinct entries than entries means at least one domain was listed twice.
        if (faith.domains().stream().distinct().count() != faith.domains().size()) {
            problems.add("the same domain twice");
        }
        for (String domain : faith.domains()) {
            if (data.domain(domain).isEmpty()) {
                problems.add("unknown domain " + domain);
            } else if (deity != null && !deity.domains().contains(domain)) {
                problems.add(domain + " is not one of " + deity.id() + "'s domains");
            }
        }
        return problems;
    }

    /** Whether any of the character's classes asks for an arcane school. */
    public static boolean asksForSchool(CharacterSheet sheet, CharacterData data) {
        for (CharacterSheet.LevelChoice level : sheet.levels()) {
            ClassDef clazz = data.clazz(level.classId()).orElse(null);
            if (clazz != null && clazz.featuresAt(1).stream()
                    .anyMatch(f -> f.is("pathcraft:arcane_school"))) {
                return true;
            }
        }
        return false;
    }

    /** Whether the character stands before the school pick. */
    public static boolean needsSchool(CharacterSheet sheet, CharacterData data) {
        return sheet.arcane() == null && asksForSchool(sheet, data);
    }

    /** Problems with an arcane-school choice, or with taking one where none asks. */
    public static List<String> validateArcane(CharacterSheet sheet, CharacterData data) {
        List<String> problems = new ArrayList<>();
        CharacterSheet.Arcane arcane = sheet.arcane();
        if (arcane == null) {
            return problems;
        }
        if (!asksForSchool(sheet, data)) {
            problems.add("no class of this character follows a school");
            return problems;
        }
        SchoolDef school = data.school(arcane.school()).orElse(null);
        if (school == null) {
            problems.add("unknown school " + arcane.school());
            return problems;
        }
        if (arcane.hasOpposition()) {
            SchoolDef opposed = data.school(arcane.opposition()).orElse(null);
            // A universalist with an opposition is refused before the opposition is looked up.
            if (school.universalist()) {
                // A universalist knows every school alike, so none of them is opposed.
                problems.add("a universalist has no opposition school");
            } else if (opposed == null) {
                problems.add("unknown school " + arcane.opposition());
            } else if (opposed.universalist() || opposed.school().equals(school.school())) {
                // Nor can a school be opposite itself.
                problems.add("the opposition school must be another school of spells");
            }
        }
        return problems;
    }

    /**
     * Skill ranks a character gets from one adventuring class level.
     *
     * <p>Background skills have a separate allowance.</p>
     */
    public static int adventuringRanks(ClassDef clazz, int intModifier, RaceDef race,
                                       CharacterSheet.Favored favored, boolean solo) {
        // The floor is 1 before any other bonus. With 2 ranks per level and Int modifier -3, this
        // gives 1, not -1. Worked: 4 per level, modifier +2, one racial extra-rank feature with no
        // "per_level" (counts 1), favored SKILL, solo gives 6 + 1 + 1 + 1 = 9.
        int ranks = Math.max(1, clazz.skillRanksPerLevel() + intModifier);
        if (race != null) {
            ranks += race.features().stream()
                    .filter(f -> f.is("pathcraft:extra_skill_ranks"))
                    .mapToInt(f -> f.integer("per_level", 1))
                    .sum();
        }
        if (favored == CharacterSheet.Favored.SKILL) {
            ranks += 1;
        }
        return ranks + (solo ? 1 : 0);
    }

    /** The most ranks a skill can hold: the character level. */
    public static int maxRanks(SkillDef skill, int characterLevel) {
        // The skill is not consulted; every skill is capped at the character level.
        return characterLevel;
    }

    /** Background ranks available per level. */
    public static int backgroundRanks(boolean solo) {
        return solo ? BACKGROUND_RANKS_SOLO : BACKGROUND_RANKS;
    }

    /** General feat slots gained at a given character level. */
    public static int generalFeatSlots(int characterLevel) {
        // Odd character levels give a general feat: 1, 3, 5 … 19, which is ten over twenty levels.
        return characterLevel % 2 == 1 ? 1 : 0;
    }

    /**
     * The bonus-feat categories a level grant opens up, with nothing taken from
     * any of them yet.
     */
    public static List<String> bonusFeatCategories(RaceDef race, ClassDef clazz, int characterLevel, int newClassLevel) {
        List<String> categories = new ArrayList<>();
        // Racial bonus feats come only with character level 1.
        if (race != null && characterLevel == 1) {
            race.features().stream()
                    .filter(f -> f.is("pathcraft:bonus_feat"))
                    .forEach(f -> categories.add(f.string("category").orElse("any")));
        }
        clazz.featuresAt(newClassLevel).stream()
                .filter(f -> f.is("pathcraft:bonus_feat"))
                .forEach(f -> categories.add(f.string("category").orElse("any")));
        return categories;
    }

    /** The same, plus the bonus-feat categories granted by this level's talents. */
    public static List<String> bonusFeatCategories(RaceDef race, ClassDef clazz, int characterLevel,
                                                   int newClassLevel, List<String> talents, CharacterData data) {
        List<String> categories = bonusFeatCategories(race, clazz, characterLevel, newClassLevel);
        for (String id : talents) {
            data.talent(id).ifPresent(talent -> talent.features().stream()
                    .filter(f -> f.is("pathcraft:bonus_feat"))
                    .forEach(f -> categories.add(f.string("category").orElse("any"))));
        }
        return categories;
    }

    /** The talent slots a class grants at a class level, read from the data pack. */
    public record TalentSlot(String list, String category) {}

    public static List<TalentSlot> talentSlots(ClassDef clazz, int classLevel) {
        return clazz.featuresAt(classLevel).stream()
                .filter(f -> f.is("pathcraft:talent_slot"))
                .map(f -> new TalentSlot(f.string("list").orElse(""), f.string("category").orElse("basic")))
                .toList();
    }

    /**
     * The free slot a talent takes, of the ones it could use, or -1. A slot may
     * accept several categories, joined with a `|` ("advanced|greater"), or "any".
     */
    static int matchingTalentSlot(List<TalentSlot> slots, TalentDef talent) {
        // The first slot that accepts the talent wins, in slot order. A talent that fits both a
        // narrow slot and a later "any" slot takes whichever comes first.
        for (int i = 0; i < slots.size(); i++) {
            if (!slots.get(i).list().equals(talent.list())) {
                continue;
            }
            for (String accepted : slots.get(i).category().split("\\|")) {
                if (accepted.equals("any") || accepted.equals(talent.category())) {
                    return i;
                }
            }
        }
        return -1;
    }

    private static Set<String> talentsOf(CharacterSheet sheet) {
        Set<String> owned = new HashSet<>();
        sheet.levels().forEach(l -> owned.addAll(l.talents()));
        return owned;
    }

    private static int classLevelOf(CharacterSheet before, String classId) {
        // This is the class level being gained: two earlier levels in the class give 3.
        return (int) before.levels().stream().filter(l -> l.classId().equals(classId)).count() + 1;
    }

    /**
     * The slots a class offers at its next level, less the ones `picked` has
     * already filled.
     */
    public static List<TalentSlot> freeTalentSlots(CharacterSheet before, String classId,
                                                   List<String> picked, CharacterData data) {
        ClassDef clazz = data.clazz(classId).orElse(null);
        if (clazz == null) {
            return List.of();
        }
        List<TalentSlot> free = new ArrayList<>(talentSlots(clazz, classLevelOf(before, classId)));
        for (String id : picked) {
            TalentDef talent = data.talent(id).orElse(null);
            // Unknown talents and talents no free slot accepts use up nothing. Picks are applied
            // in order, so an earlier pick can take a slot a later one needed.
            int slot = talent == null ? -1 : matchingTalentSlot(free, talent);
            if (slot >= 0) {
                free.remove(slot);
            }
        }
        return free;
    }

    /**
     * The talents that offer themselves at the next level of a class: not owned,
     * every prerequisite met, and a free slot able to hold them.
     */
    public static List<String> availableTalents(CharacterSheet before, String classId,
                                                List<String> picked, CharacterData data) {
        List<TalentSlot> free = freeTalentSlots(before, classId, picked, data);
        if (free.isEmpty()) {
            return List.of();
        }
        int classLevel = classLevelOf(before, classId);
        Set<String> owned = talentsOf(before);
        owned.addAll(picked);
        // Sorted by id, so the offered order does not depend on the data's order.
        return data.talents().stream()
                .filter(t -> !owned.contains(t.id()))
                .filter(t -> classLevel >= t.minClassLevel())
                .filter(t -> owned.containsAll(t.requires()))
                .filter(t -> matchingTalentSlot(free, t) >= 0)
                .map(TalentDef::id)
                .sorted()
                .toList();
    }

    /**
     * How many talents the level can still take — limited by the slots and the
     * candidates both.
     */
    public static int talentsLeft(CharacterSheet before, String classId,
                                  List<String> picked, CharacterData data) {
        // Free slots can outnumber the talents able to fill them, and the reverse, so the smaller
        // count is what can still be taken.
        return Math.min(
                freeTalentSlots(before, classId, picked, data).size(),
                availableTalents(before, classId, picked, data).size());
    }

    private static void checkTalents(List<String> problems, CharacterSheet before, CharacterSheet.LevelChoice choice,
                                     CharacterData data, ClassDef clazz, int classLevel) {
        // This is a working copy, since slots are removed as talents fill them.
        List<TalentSlot> slots = new ArrayList<>(talentSlots(clazz, classLevel));
        Set<String> owned = talentsOf(before);
        for (String id : choice.talents()) {
            TalentDef talent = data.talent(id).orElse(null);
            if (talent == null) {
                problems.add("unknown talent " + id);
                continue;
            }
            if (owned.contains(id)) {
                problems.add("you already have " + id);
            }
            if (classLevel < talent.minClassLevel()) {
                problems.add(id + " needs " + clazz.id() + " level " + talent.minClassLevel());
            }
            for (String required : talent.requires()) {
                if (!owned.contains(required)) {
                    problems.add(id + " needs the talent " + required);
                }
            }
            // The talent joins owned after its own checks, so a talent earlier in this level's
            // list can meet a prerequisite of a later one. A repeat later in the same list is
            // reported as already owned.
            owned.add(id);
            // A talent whose other checks failed still takes a slot. This keeps the count of "no
            // slot left" problems tied to the order of the picks.
            int slot = matchingTalentSlot(slots, talent);
            if (slot >= 0) {
                slots.remove(slot);
            } else {
                problems.add("no talent slot is left for " + id);
            }
        }
    }

    /** Ability increases every four character levels. */
    public static boolean grantsAbilityIncrease(int characterLevel) {
        // True at character levels 4, 8, 12, 16 and 20.
        return characterLevel % 4 == 0;
    }

    /**
     * Problems with adding {@code choice} to {@code before}. An empty list means
     * the level can be taken.
     */
    public static List<String> validateNextLevel(CharacterSheet before, CharacterSheet.LevelChoice choice,
                                                 CharacterData data, boolean solo) {
        List<String> problems = new ArrayList<>();
        if (before.isCommoner()) {
            problems.add("create a character first");
            return problems;
        }
        int level = before.level() + 1;
        if (level > LEVEL_CAP) {
            problems.add("the level cap is " + LEVEL_CAP);
            return problems;
        }
        ClassDef clazz = data.clazz(choice.classId()).orElse(null);
        RaceDef race = data.race(before.raceId()).orElse(null);
        if (clazz == null) {
            problems.add("unknown class " + choice.classId());
            return problems;
        }
        if (choice.favored() != CharacterSheet.Favored.NONE
                && !clazz.id().equals(before.favoredClass())) {
            problems.add("the favored-class option is only for levels in the favored class ("
                    + before.favoredClass() + ")");
        }
        // This is refused both ways: a missing increase on a granting level, and an increase on
        // any other level.
        if (grantsAbilityIncrease(level) != choice.abilityIncrease().isPresent()) {
            problems.add(grantsAbilityIncrease(level)
                    ? "level " + level + " gives +1 to one ability: choose which"
                    : "level " + level + " gives no ability increase");
        }
        // Checks from here on read the compiled sheet with this level added. When it doesn't
        // compile, the compiler's message is the only problem reported beyond those already found.
        CharacterSheet after = before.withLevel(choice);
        CompiledCharacter compiled;
        try {
            compiled = StatCompiler.compile(after, data, ArmorEnvironment.NONE);
        } catch (StatCompiler.InvalidSheetException e) {
            problems.add(e.getMessage());
            return problems;
        }
        // Intelligence is read after this level is applied, so the rank budget uses the post-level
        // score.
        int intMod = Abilities.modifier(compiled.core().intelligence());
        checkRanks(problems, before, choice, data, compiled, level,
                adventuringRanks(clazz, intMod, race, choice.favored(), solo), solo);
        checkFeats(problems, before, choice, data, compiled, race, clazz, level,
                withoutFeats(before, choice, data));
        int classLevel = (int) before.levels().stream()
                .filter(l -> l.classId().equals(clazz.id())).count() + 1;
        checkTalents(problems, before, choice, data, clazz, classLevel);
        // A class without spellcasting is checked with a neutral score of 10.
        int casting = clazz.spellcasting() == null
                ? 10 : abilityScore(compiled, clazz.spellcasting().ability());
        problems.addAll(SpellRules.validate(data, clazz, classLevel, casting,
                SpellRules.spellbook(before, clazz.id()), choice.spells()));
        return problems;
    }

    private static void checkRanks(List<String> problems, CharacterSheet before, CharacterSheet.LevelChoice choice,
                                   CharacterData data, CompiledCharacter compiled, int level, int adventuringBudget,
                                   boolean solo) {
        int adventuring = 0;
        int background = 0;
        for (var e : choice.ranks().entrySet()) {
            SkillDef skill = data.skill(e.getKey()).orElse(null);
            if (skill == null) {
                problems.add("unknown skill " + e.getKey());
                continue;
            }
            // Negative entries are reported and left out of both budgets.
            if (e.getValue() < 0) {
                problems.add("a skill can't lose ranks (" + e.getKey() + ")");
                continue;
            }
            if (skill.background()) {
                background += e.getValue();
            } else {
                adventuring += e.getValue();
            }
            // Compiled ranks include earlier levels plus this one, so the cap applies to the
            // running total.
            if (compiled.skillRanks(e.getKey()) > maxRanks(skill, level)) {
                problems.add(e.getKey() + " would have " + compiled.skillRanks(e.getKey())
                        + " ranks, more than the " + maxRanks(skill, level)
                        + " allowed at character level " + level);
            }
        }
        if (adventuring > adventuringBudget) {
            problems.add("adventuring skill ranks: " + adventuring + " spent, " + adventuringBudget + " available");
        }
        if (background > backgroundRanks(solo)) {
            problems.add("background skill ranks: " + background + " spent, "
                    + backgroundRanks(solo) + " available");
        }
    }

    /**
     * The character after this level with none of this level's feats, to tell
     * whether a feat would add anything; null when that sheet doesn't compile.
     */
    private static CompiledCharacter withoutFeats(CharacterSheet before, CharacterSheet.LevelChoice choice,
                                                  CharacterData data) {
        try {
            return StatCompiler.compile(
                    before.withLevel(new CharacterSheet.LevelChoice(choice.classId(), choice.favored(),
                            choice.ranks(), List.of(), choice.abilityIncrease(), choice.spells(),
                            choice.talents())),
                    data, ArmorEnvironment.NONE);
        } catch (StatCompiler.InvalidSheetException e) {
            return null;
        }
    }

    private static void checkFeats(List<String> problems, CharacterSheet before, CharacterSheet.LevelChoice choice,
                                   CharacterData data, CompiledCharacter compiled, RaceDef race, ClassDef clazz,
                                   int level, CompiledCharacter prior) {
        int classLevel = (int) before.levels().stream()
                .filter(l -> l.classId().equals(clazz.id())).count() + 1;
        List<String> bonusSlots = new ArrayList<>(
                bonusFeatCategories(race, clazz, level, classLevel, choice.talents(), data));
        int generalSlots = generalFeatSlots(level);
        // owned holds the earlier feats and, as they are checked, this level's too,
        // so prerequisites can be met by either.
        Set<String> owned = new HashSet<>();
        // Keys include the selection, so the same feat taken for two different selections counts
        // as two owned entries.
        before.levels().forEach(l -> l.feats().forEach(featPick -> owned.add(key(featPick))));
        for (CharacterSheet.FeatPick pick : choice.feats()) {
            FeatDef feat = data.feat(pick.featId()).orElse(null);
            if (feat == null) {
                problems.add("unknown feat " + pick.featId());
                continue;
            }
            // A feat taken for something must name one the feat has a meaning for.
            if (feat.selection() != null && !validSelection(feat, pick.selection(), data)) {
                problems.add(feat.id() + " must be taken for a "
                        + feat.selection().replace('_', ' ') + ", not '" + pick.selection() + "'");
            } else if (feat.selection() == null && pick.selection() != null) {
                problems.add(feat.id() + " isn't taken for anything");
            }
            // A feat that would add nothing the character doesn't already have is refused.
            String redundant = ProficiencyRules.redundant(feat, pick.selection(), prior);
            if (redundant != null) {
                problems.add(feat.id() + " would teach you nothing: " + redundant);
            }
            // Set.add returns false for a key already present, from an earlier level or earlier in
            // this list. The key is added before prerequisites are checked, so later picks in this
            // level can rely on it.
            if (!owned.add(key(pick))) {
                problems.add("you already have " + pick.featId()
                        + (pick.selection() == null ? "" : " (" + pick.selection() + ")"));
            }
            for (FeatDef.Prerequisite p : feat.prerequisites()) {
                String unmet = unmet(p, compiled, owned, before);
                if (unmet != null) {
                    problems.add(feat.id() + " needs " + unmet);
                }
            }
            // A bonus slot is used before a general slot, and the first bonus slot that accepts
            // the feat is taken. A feat that failed the checks above still takes a slot.
            int slot = matchingBonusSlot(bonusSlots, feat);
            if (slot >= 0) {
                bonusSlots.remove(slot);
            } else if (generalSlots > 0) {
                generalSlots -= 1;
            } else {
                problems.add("no feat slot is left for " + feat.id());
            }
        }
    }

    /** The open slot a feat may use, or -1. */
    static int matchingBonusSlot(List<String> slots, FeatDef feat) {
        for (int i = 0; i < slots.size(); i++) {
            // An alternative may be "any", a category, or one specific feat.
            for (String accepted : slots.get(i).split("\\|")) {
                if (accepted.equals("any")
                        || feat.categories().contains(accepted)
                        || accepted.equals(feat.id())) {
                    return i;
                }
            }
        }
        return -1;
    }

    private static boolean validSelection(FeatDef feat, String selection, CharacterData data) {
        // A feat that takes a selection refuses a missing or blank one, whatever its selection
        // kind.
        if (selection == null || selection.isBlank()) {
            return false;
        }
        return switch (feat.selection()) {
            case "weapon_group" -> WEAPON_GROUPS.contains(selection);
            case "potion" -> POTION_EFFECTS.contains(selection);
            case "skill" -> data.skill(selection).isPresent();
            // Selection kinds not listed accept any non-blank value.
            default -> true;
        };
    }

    /** The same feat taken for two different selections counts as two feats. */
    private static String key(CharacterSheet.FeatPick pick) {
        // A pick with no selection keys as "id#" and one with a selection as "id#selection".
        // HasFeat matching relies on this "#" separator.
        return pick.featId() + "#" + (pick.selection() == null ? "" : pick.selection());
    }

    public static int abilityScore(CompiledCharacter c, Ability ability) {
        return switch (ability) {
            case STR -> c.core().strength();
            case DEX -> c.core().dexterity();
            case CON -> c.core().constitution();
            case INT -> c.core().intelligence();
            case WIS -> c.core().wisdom();
            case CHA -> c.core().charisma();
        };
    }

    /**
     * Whether the character casts: it has a spellcasting feature, or a domain
     * power that says it counts as a caster.
     */
    public static boolean casts(CompiledCharacter c) {
        return c.featuresOfType("pathcraft:spellcasting").findAny().isPresent()
                || c.featuresOfType("pathcraft:domain_power")
                        .anyMatch(f -> f.flag("counts_as_caster", false));
    }

    private static String unmet(FeatDef.Prerequisite p, CompiledCharacter c, Set<String> ownedKeys,
                                CharacterSheet before) {
        if (p instanceof FeatDef.Prerequisite.AbilityMin a) {
            int score = abilityScore(c, a.ability());
            return score >= a.min() ? null : a.ability().name() + " " + a.min();
        }
        if (p instanceof FeatDef.Prerequisite.BabMin b) {
            return c.core().bab() >= b.min() ? null : "a base attack bonus of +" + b.min();
        }
        if (p instanceof FeatDef.Prerequisite.LevelMin l) {
            return c.core().level() >= l.min() ? null : "character level " + l.min();
        }
        if (p instanceof FeatDef.Prerequisite.SkillRanks s) {
            return c.skillRanks(s.skill()) >= s.ranks() ? null : s.ranks() + " ranks in " + s.skill();
        }
        if (p instanceof FeatDef.Prerequisite.HasFeat f) {
            // Any selection of the feat will do.
            boolean has = ownedKeys.stream().anyMatch(k -> k.startsWith(f.feat() + "#"));
            return has ? null : "the feat " + f.feat();
        }
        if (p instanceof FeatDef.Prerequisite.ArmorProficiency a) {
            return c.armorProficiencies().contains(a.armor()) ? null : "proficiency with " + a.armor() + " armor";
        }
        if (p instanceof FeatDef.Prerequisite.CasterLevelMin cl) {
            // The character level counts as caster level once the character casts at all.
            return casts(c) && c.core().level() >= cl.min()
                    ? null : "a caster level of " + cl.min();
        }
        if (p instanceof FeatDef.Prerequisite.HasFeature h) {
            boolean has = c.featuresOfType(h.type())
                    .anyMatch(f -> h.key().isEmpty()
                            || f.string(h.key()).orElse("").equals(h.value()));
            return has ? null : "the class feature " + (h.key().isEmpty() ? h.type() : h.value());
        }
        // A prerequisite of a type not handled above always counts as unmet.
        return "an unknown prerequisite";
    }

    private CharacterRules() {
    }
}
