/*
 * Builds a complete character sheet from a race, a class and a target level using the class's
 * quick-build spec, and throws Failure when an input is unknown or a step cannot be made legal.
 * build checks the inputs, makes a sheet with no levels and validates its creation against the
 * default budget. Then, for each level, it asks chooseLevel for a choice, validates that choice
 * again and appends it. chooseLevel compiles a probe of the new level to size the skill budget,
 * spends ranks through spend, then adds feats, spells and talents greedily in spec order. Each
 * later list is tried on top of what the earlier ones kept.
 */
package co.elberio.PathCraft.model;

import co.elberio.PathCraft.rules.Abilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * The fast build: one race and one class at a level carries a complete valid sheet.
 *
 * <p>Every level is generated, then pushed through
 * {@link CharacterRules#validateNextLevel}, and a build that cannot be made legal
 * throws a {@link Failure} instead of returning a sheet.
 *
 * <p>It chooses the scores, the ability increases, every rank and every pick from the
 * class's quick build.
 */
public final class QuickBuild {

    private QuickBuild() {
    }

    /**
     * raceBonus is read only when the race has an any-ability bonus; solo is passed on to every
     * rank and validation call.
     */
    public static CharacterSheet build(String raceId, Ability raceBonus, String classId,
                                       int level, boolean solo, CharacterData data) {
        RaceDef race = data.race(raceId).orElseThrow(() -> new Failure("unknown race " + raceId));
        ClassDef clazz = data.clazz(classId).orElseThrow(() -> new Failure("unknown class " + classId));
        ClassDef.QuickBuild spec = clazz.quickBuild();
        if (spec == null) {
            throw new Failure(classId + " has no quick_build");
        }
        if (level < 1 || level > CharacterRules.LEVEL_CAP) {
            throw new Failure("level must be 1 to 20");
        }

        // Without a given choice, the racial bonus goes to the first ability increase
        // the class lists.
        Ability bonus = race.anyAbilityBonus() == 0 ? null
                : (raceBonus != null ? raceBonus : spec.abilityIncreases().get(0));

        // The starting sheet has no levels, and its scores, faith and arcane block come straight
        // from the spec.
        CharacterSheet sheet = new CharacterSheet(raceId, bonus, spec.scores(), classId,
                List.of(), spec.faith(), spec.arcane());
        // Creation is checked once up front, so a bad spec fails with its creation problems rather
        // than as a level-1 failure.
        List<String> creation = CharacterRules.validateCreation(sheet, data, PointBuy.DEFAULT_BUDGET);
        if (!creation.isEmpty()) {
            throw new Failure(creation.toString());
        }

        // Counts the increases handed out so far, so spec.abilityIncreases is walked round-robin:
        // with [STR, CON], the first increase goes to STR, the second to CON and the third to STR
        // again.
        int cycled = 0;
        for (int l = 1; l <= level; l++) {
            Ability increase = CharacterRules.grantsAbilityIncrease(l)
                    ? spec.abilityIncreases().get(cycled++ % spec.abilityIncreases().size())
                    : null;
            // The full choice is validated once more here, so a rank spend or ability increase
            // that breaks legality still stops the build.
            CharacterSheet.LevelChoice choice = chooseLevel(sheet, clazz, spec, increase, solo, data);
            List<String> problems = CharacterRules.validateNextLevel(sheet, choice, data, solo);
            if (!problems.isEmpty()) {
                throw new Failure("level " + l + " of " + classId + ": " + problems);
            }
            // The loop reassigns the sheet, so the next level's probe sees every earlier choice.
            sheet = sheet.withLevel(choice);
        }
        return sheet;
    }

    private static CharacterSheet.LevelChoice chooseLevel(CharacterSheet before, ClassDef clazz,
                                                          ClassDef.QuickBuild spec,
                                                          Ability increase, boolean solo,
                                                          CharacterData data) {
        int level = before.level() + 1;
        // A quick build always puts the favored-class bonus into hit points.
        CharacterSheet.Favored favored = CharacterSheet.Favored.HP;
        // This bare choice has no ranks or picks and is used only to compile a probe of the new
        // level.
        CharacterSheet.LevelChoice bare = new CharacterSheet.LevelChoice(
                clazz.id(), favored, Map.of(), List.of(), Optional.ofNullable(increase));
        // The probe supplies intelligence after this level's increase and the ranks already held,
        // which the rank budget and spend both need.
        CompiledCharacter probe = StatCompiler.compile(before.withLevel(bare), data,
                ArmorEnvironment.NONE);

        RaceDef race = data.race(before.raceId()).orElseThrow();
        int adventuring = CharacterRules.adventuringRanks(clazz,
                Abilities.modifier(
                        probe.core().intelligence()), race, favored, solo);

        Map<String, Integer> ranks = new HashMap<>();
        // Adventuring ranks go one per skill per pass, while background ranks fill the first
        // listed skill until it caps before moving on.
        spend(ranks, spec.adventuring(), adventuring, probe, data, level, true);
        spend(ranks, spec.background(), CharacterRules.backgroundRanks(solo), probe, data, level,
                false);

        // A feat that cannot be taken here is skipped rather than fought: the list says
        // what the class wants, and legality decides what is left of it.
        List<CharacterSheet.FeatPick> picked = new ArrayList<>();
        // The ranks are frozen here, so every trial below shares the same skill spend.
        Map<String, Integer> fixedRanks = Map.copyOf(ranks);
        // Each candidate is tested together with every feat kept so far, so a feat can pass only
        // on top of the earlier ones, and a rejected feat is not retried.
        for (CharacterSheet.FeatPick candidate : spec.feats()) {
            List<CharacterSheet.FeatPick> trial = new ArrayList<>(picked);
            trial.add(candidate);
            CharacterSheet.LevelChoice choice = new CharacterSheet.LevelChoice(
                    clazz.id(), favored, fixedRanks, trial, Optional.ofNullable(increase));
            if (CharacterRules.validateNextLevel(before, choice, data, solo).isEmpty()) {
                picked.add(candidate);
            }
        }

        // Spells from the class list are kept only while the level stays legal.
        List<String> spells = new ArrayList<>();
        // Spell trials include the kept feats, so spell legality is judged after the feats are
        // settled.
        for (String candidate : spec.spells()) {
            List<String> trial = new ArrayList<>(spells);
            trial.add(candidate);
            CharacterSheet.LevelChoice choice = new CharacterSheet.LevelChoice(
                    clazz.id(), favored, fixedRanks, picked,
                    Optional.ofNullable(increase), trial);
            if (CharacterRules.validateNextLevel(before, choice, data, solo).isEmpty()) {
                spells.add(candidate);
            }
        }

        // Talents are tried the same way.
        List<String> talents = new ArrayList<>();
        for (String candidate : spec.talents()) {
            List<String> trial = new ArrayList<>(talents);
            trial.add(candidate);
            // Talent trials include both the kept feats and the kept spells.
            CharacterSheet.LevelChoice choice = new CharacterSheet.LevelChoice(
                    clazz.id(), favored, fixedRanks, picked,
                    Optional.ofNullable(increase), spells, trial);
            if (CharacterRules.validateNextLevel(before, choice, data, solo).isEmpty()) {
                talents.add(candidate);
            }
        }
        return new CharacterSheet.LevelChoice(clazz.id(), favored, fixedRanks, picked,
                Optional.ofNullable(increase), spells, talents);
    }

    /**
     * Hands out at most budget ranks in list order and never pushes a skill past maxRanks for the
     * level, counting the probe's ranks plus the ones added here. The loop stops when the budget
     * is spent or a full pass adds nothing, so leftover ranks are dropped once every listed skill
     * is capped. For example, a budget of 3 over [a, b] in round-robin mode gives a, b, a.
     */
    private static void spend(Map<String, Integer> ranks, List<String> order, int budget,
                              CompiledCharacter probe, CharacterData data, int level,
                              boolean roundRobin) {
        int remaining = budget;
        boolean progressed = true;
        while (remaining > 0 && progressed) {
            progressed = false;
            for (String skillId : order) {
                if (remaining == 0) {
                    break;
                }
                // Skill ids that the data does not know are skipped.
                SkillDef skill = data.skill(skillId).orElse(null);
                if (skill == null) {
                    continue;
                }
                // ranks is shared by both spend calls, so background spending sees the adventuring
                // ranks already placed.
                int have = probe.skillRanks(skillId) + ranks.getOrDefault(skillId, 0);
                if (have < CharacterRules.maxRanks(skill, level)) {
                    ranks.merge(skillId, 1, Integer::sum);
                    remaining--;
                    progressed = true;
                    // In fill mode, each pass restarts from the first skill after every rank it
                    // gives.
                    if (!roundRobin) {
                        break;
                    }
                }
            }
        }
    }

    /** A build that cannot be made legal, with the reason. */
    public static final class Failure extends RuntimeException {
        /**
         * Failure is unchecked, so it leaves build without being declared.
         */
        public Failure(String message) {
            super(message);
        }
    }
}
