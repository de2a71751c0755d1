package co.elberio.PathCraft.model;

import co.elberio.PathCraft.rules.Abilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Levelling: what the next level needs, what a sheet has left unspent, and how
 * a past level is reopened.
 */
public final class LevelPlanner {

    // =============================================================
    //  What the next level needs
    // =============================================================

    /**
     * The starting choice for levelling up in {@code classId}: the ability
     * increase on the levels that grant one, no ranks and no feats yet.
     */
    public static CharacterSheet.LevelChoice nextLevel(CharacterSheet sheet, String classId, CharacterData data) {
        // The level being planned is one past the last stored level.
        int level = sheet.level() + 1;
        Optional<Ability> increase = Optional.empty();
        if (CharacterRules.grantsAbilityIncrease(level)) {
            increase = Optional.of(abilityIncrease(sheet, classId, data));
        }
        // A level in the favored class defaults to the HP bonus; any other class gets none.
        CharacterSheet.Favored favored = classId.equals(sheet.favoredClass())
                ? CharacterSheet.Favored.HP
                : CharacterSheet.Favored.NONE;
        return new CharacterSheet.LevelChoice(classId, favored, Map.of(), List.of(), increase);
    }

    /** The class's quick-build ability order, or else the highest current score. */
    private static Ability abilityIncrease(CharacterSheet sheet, String classId, CharacterData data) {
        // Increases already taken on stored levels pick the next entry of the quick-build order,
        // which repeats from the start. For example, with an order of three abilities and four
        // increases taken, index 1 is chosen.
        int taken = (int) sheet.levels().stream().filter(l -> l.abilityIncrease().isPresent()).count();
        ClassDef clazz = data.clazz(classId).orElse(null);
        if (clazz != null && clazz.quickBuild() != null) {
            List<Ability> order = clazz.quickBuild().abilityIncreases();
            return order.get(taken % order.size());
        }
        // Without a quick build, the fallback compiles the sheet as it stands, with no armour, and
        // picks the highest score.
        CompiledCharacter c = StatCompiler.compile(sheet, data, ArmorEnvironment.NONE);
        Ability best = Ability.STR;
        int bestScore = Integer.MIN_VALUE;
        for (Ability a : Ability.values()) {
            int s = switch (a) {
                case STR -> c.core().strength();
                case DEX -> c.core().dexterity();
                case CON -> c.core().constitution();
                case INT -> c.core().intelligence();
                case WIS -> c.core().wisdom();
                case CHA -> c.core().charisma();
            };
            // The strict comparison means a tie keeps the earlier ability in declaration order.
            if (s > bestScore) {
                bestScore = s;
                best = a;
            }
        }
        return best;
    }

    // =============================================================
    //  What is left unspent
    // =============================================================

    /** What one stored level still holds, against what it could hold. */
    public record Unspent(int characterLevel, String classId,
                          int adventuringRanks, int backgroundRanks,
                          int generalFeats, List<String> bonusFeatCategories,
                          int spells, int talents) {
        public boolean any() {
            return adventuringRanks > 0 || backgroundRanks > 0 || generalFeats > 0
                    || !bonusFeatCategories.isEmpty() || spells > 0 || talents > 0;
        }
    }

    /**
     * What every stored level still holds unspent: skill ranks, feats, spells
     * and talents. Levels of a class missing from the data are skipped.
     *
     * @param solo whether the character plays alone
     */
    public static List<Unspent> unspent(CharacterSheet sheet, CharacterData data, boolean solo) {
        List<Unspent> result = new ArrayList<>();
        // The sheet is replayed from no levels, so each stored level is measured against the
        // character as it stood when that level was taken.
        CharacterSheet growing = sheet.truncated(0);
        for (CharacterSheet.LevelChoice choice : sheet.levels()) {
            int level = growing.level() + 1;
            ClassDef clazz = data.clazz(choice.classId()).orElse(null);
            RaceDef race = data.race(sheet.raceId()).orElse(null);
            if (clazz == null) {
                // A class missing from the dataset has no rules to measure against.
                growing = growing.withLevel(choice);
                continue;
            }
            // The compile includes this level's own choice, so the ranks it spent count against
            // each skill's cap.
            CompiledCharacter compiled = StatCompiler.compile(growing.withLevel(choice), data, ArmorEnvironment.NONE);
            int adventuringBudget = CharacterRules.adventuringRanks(clazz,
                    Abilities.modifier(compiled.core().intelligence()), race, choice.favored(), solo);

            // Room left under each skill's rank cap, per bucket.
            int adventuringRoom = 0;
            int backgroundRoom = 0;
            for (SkillDef skill : data.skills()) {
                // Clamped at zero, so a skill already over its cap takes no room from the others.
                int room = Math.max(0, CharacterRules.maxRanks(skill, level)
                        - compiled.skillRanks(skill.id()));
                if (skill.background()) {
                    backgroundRoom += room;
                } else {
                    adventuringRoom += room;
                }
            }
            int adventuring = 0;
            int background = 0;
            for (Map.Entry<String, Integer> e : choice.ranks().entrySet()) {
                // A rank in a skill missing from the data counts as adventuring.
                boolean isBackground = data.skill(e.getKey())
                        .map(SkillDef::background)
                        .orElse(false);
                if (isBackground) {
                    background += e.getValue();
                } else {
                    adventuring += e.getValue();
                }
            }

            // The class level is the number of earlier levels in this class plus this one.
            int classLevel = (int) growing.levels().stream()
                    .filter(l -> l.classId().equals(clazz.id())).count() + 1;

            // Bonus-feat categories this level earns, minus what was spent.
            // A feat that fits no bonus category uses a general slot.
            List<String> bonus = new ArrayList<>(CharacterRules.bonusFeatCategories(
                    race, clazz, level, classLevel, choice.talents(), data));
            int general = CharacterRules.generalFeatSlots(level);
            for (CharacterSheet.FeatPick pick : choice.feats()) {
                FeatDef feat = data.feat(pick.featId()).orElse(null);
                // An unknown feat, or one matching no open bonus category, takes a general slot.
                // Once the general slots run out, further feats are not counted, so the general
                // count never goes below zero.
                int slot = feat == null ? -1 : CharacterRules.matchingBonusSlot(bonus, feat);
                if (slot >= 0) {
                    bonus.remove(slot);
                } else if (general > 0) {
                    general--;
                }
            }

            int spellsLeft = 0;
            // Only a class that learns spells one by one has spells left to learn. A class that
            // knows its whole list has none.
            if (clazz.spellcasting() != null && !clazz.spellcasting().knowsList()) {
                int allowed = SpellRules.allowance(clazz.spellcasting(), classLevel,
                        CharacterRules.abilityScore(compiled, clazz.spellcasting().ability()));
                // The spellbook includes this level's picks, so they are not counted as still
                // available.
                Set<String> book = SpellRules.spellbook(growing.withLevel(choice), clazz.id());
                int available = (int) data.spells().stream()
                        .filter(s -> s.levels().containsKey(clazz.id()))
                        .filter(s -> {
                            int spellLevel = s.levels().get(clazz.id());
                            int highest = clazz.spellcasting().highestSpellLevel(classLevel);
                            // At class level 1 only first-level spells are eligible.
                            return spellLevel >= 1 && spellLevel <= highest
                                    && (classLevel != 1 || spellLevel == 1);
                        })
                        .filter(s -> !book.contains(s.id()))
                        .count();
                // The remaining allowance is capped by the eligible spells not yet in the book.
                // For example, an allowance of 3 with 1 chosen and only 1 available leaves 1.
                // A caster that doesn't prepare has the room its known table leaves, as LevelDraft counts it.
                spellsLeft = clazz.spellcasting().spontaneous()
                        ? Math.min(SpellRules.roomLeft(data, clazz, classLevel, book),
                                SpellRules.learnable(data, clazz, classLevel, book).size())
                        : Math.min(Math.max(0, allowed - choice.spells().size()), available);
            }

            // Ranks left are the budget minus those spent, capped by the room under the skill
            // caps. For example, a budget of 5 with 2 spent and 1 room left gives 1.
            result.add(new Unspent(level, clazz.id(),
                    Math.min(adventuringRoom, Math.max(0, adventuringBudget - adventuring)),
                    Math.min(backgroundRoom, Math.max(0, CharacterRules.backgroundRanks(solo) - background)),
                    general, bonus, spellsLeft,
                    CharacterRules.talentsLeft(growing, clazz.id(), choice.talents(), data)));
            growing = growing.withLevel(choice);
        }
        return result;
    }

    // =============================================================
    //  Reopening a level
    // =============================================================

    /** Replaces one level of a stored sheet with {@code choice}. */
    public static CharacterSheet amend(CharacterSheet sheet, int characterLevel, CharacterSheet.LevelChoice choice) {
        // Character levels are 1-based. Level 1 is the first stored level, index 0.
        if (characterLevel < 1 || characterLevel > sheet.level()) {
            throw new IllegalArgumentException("the sheet has no level " + characterLevel);
        }
        List<CharacterSheet.LevelChoice> levels = new ArrayList<>(sheet.levels());
        levels.set(characterLevel - 1, choice);
        // A new sheet is built with every other field and level kept as they were. Later levels
        // are not re-measured against the change.
        return new CharacterSheet(sheet.raceId(), sheet.raceBonus(), sheet.baseScores(),
                sheet.favoredClass(), levels, sheet.faith(), sheet.arcane());
    }

    private LevelPlanner() {
    }
}
