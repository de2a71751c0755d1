/*
 * Edits one level the sheet has already taken. The constructor copies that level's ranks, feats,
 * spells and talents into working collections that the add, adjust and remove methods change. Each
 * candidate is checked by building a trial LevelChoice and then compiling or validating it on top
 * of before(), the sheet cut off just below this level. The class, favored flag and ability
 * increase always come from the original level. choice() rebuilds the edited level, and
 * resulting() splices it back into the full sheet.
 */
package co.elberio.PathCraft.model;

import co.elberio.PathCraft.rules.Abilities;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Edits to one already-taken level of a sheet, checked against the sheet as
 * it stood before that level.
 */
public final class LevelDraft {

    private final CharacterData data;
    private final CharacterSheet sheet;
    private final int level;
    private final boolean solo;
    private final CharacterSheet.LevelChoice original;
    private final Map<String, Integer> ranks;
    private final List<CharacterSheet.FeatPick> feats;
    private final List<String> spells;
    private final List<String> talents;

    /** @param level which of the sheet's levels, counted from one */
    public LevelDraft(CharacterData data, CharacterSheet sheet, int level, boolean solo) {
        // Levels are counted from one, so the only valid values are 1 through sheet.level();
        // anything else throws.
        if (level < 1 || level > sheet.level()) {
            throw new IllegalArgumentException("the sheet has no level " + level);
        }
        this.data = data;
        this.sheet = sheet;
        this.level = level;
        this.solo = solo;
        // The sheet's level list is zero-based, so level 1 is index 0.
        original = sheet.levels().get(level - 1);
        // These are working copies, so edits leave original untouched, and changed() can still
        // compare against it.
        ranks = new LinkedHashMap<>(original.ranks());
        feats = new ArrayList<>(original.feats());
        spells = new ArrayList<>(original.spells());
        talents = new ArrayList<>(original.talents());
    }

    public int level() {
        return level;
    }

    /** The class this level belongs to. */
    public String classId() {
        return original.classId();
    }

    /**
     * This is the baseline every check builds on. For level 1 it is truncated(0), a sheet with no
     * levels yet.
     */
    private CharacterSheet before() {
        return sheet.truncated(level - 1);
    }

    /** This level's choice as currently edited. */
    public CharacterSheet.LevelChoice choice() {
        // Only ranks, feats, spells and talents can change. Class, favored flag and ability
        // increase are carried over unchanged.
        return new CharacterSheet.LevelChoice(original.classId(), original.favored(),
                ranks, feats, original.abilityIncrease(), spells, talents);
    }

    public CharacterSheet resulting() {
        return LevelPlanner.amend(sheet, level, choice());
    }

    /** Empty when the amended sheet is one the rules accept. */
    public List<String> problems() {
        // Validates the whole amended sheet, including any levels after this one, not just this
        // level in isolation.
        return CharacterRules.validateSheet(resulting(), data, 536870911, CharacterRules.LEVEL_CAP, solo);
    }

    /** Whether anything differs from the level as originally taken. */
    public boolean changed() {
        return !choice().equals(original);
    }

    /** Compiles the sheet up to this level, with the given choice for it. */
    private CompiledCharacter atThisLevel(CharacterSheet.LevelChoice withChoice) {
        // Compiles with ArmorEnvironment.NONE, so the results here never depend on worn armor.
        return StatCompiler.compile(before().withLevel(withChoice), data, ArmorEnvironment.NONE);
    }

    public int adventuringBudget() {
        ClassDef clazz = data.clazz(classId()).orElseThrow();
        // Compiles with no ranks and no feats, so the Intelligence modifier that sets the budget
        // cannot be moved by the ranks or feats being edited.
        CompiledCharacter c = atThisLevel(new CharacterSheet.LevelChoice(classId(),
                original.favored(), Map.of(), List.of(), original.abilityIncrease()));
        return CharacterRules.adventuringRanks(clazz, Abilities.modifier(c.core().intelligence()),
                data.race(sheet.raceId()).orElse(null), original.favored(), solo);
    }

    public int backgroundBudget() {
        return CharacterRules.backgroundRanks(solo);
    }

    public int ranks(String skill) {
        return ranks.getOrDefault(skill, 0);
    }

    /** This level as it now compiles. */
    public CompiledCharacter throughThisLevel() {
        return atThisLevel(choice());
    }

    public int adventuringSpent() {
        // Counts only skills the data knows and marks as non-background. Rank entries for unknown
        // skill ids count toward neither budget.
        return ranks.entrySet().stream()
                .filter(e -> data.skill(e.getKey()).map(s -> !s.background()).orElse(false))
                .mapToInt(Map.Entry::getValue).sum();
    }

    public int backgroundSpent() {
        return ranks.entrySet().stream()
                .filter(e -> data.skill(e.getKey()).map(SkillDef::background).orElse(false))
                .mapToInt(Map.Entry::getValue).sum();
    }

    /**
     * Spends or refunds ranks. A spend must fit the skill's budget and, once
     * compiled, stay within the skill's rank cap.
     */
    public boolean adjustRank(String skillId, int delta) {
        SkillDef skill = data.skill(skillId).orElse(null);
        if (skill == null || delta == 0) {
            return false;
        }
        int next = ranks(skillId) + delta;
        // A refund can never take a skill below zero ranks.
        if (next < 0) {
            return false;
        }
        // Only spends are checked against the budget and the cap. A refund that stays at zero or
        // above is always accepted. For example, with 3 of 4 adventuring ranks spent, a +2 spend
        // gives 5 > 4 and is rejected.
        if (delta > 0) {
            boolean afford = skill.background() ? backgroundSpent() + delta <= backgroundBudget()
                    : adventuringSpent() + delta <= adventuringBudget();
            if (!afford) {
                return false;
            }
            Map<String, Integer> trial = new LinkedHashMap<>(ranks);
            trial.put(skillId, next);
            // skillRanks reads the compiled total for the skill through this level. That total,
            // not this level's own count, is what gets compared with maxRanks.
            int total = atThisLevel(new CharacterSheet.LevelChoice(classId(), original.favored(),
                    trial, List.of(), original.abilityIncrease())).skillRanks(skillId);
            if (total > CharacterRules.maxRanks(skill, level)) {
                return false;
            }
        }
        // Keeps zero entries out of the map, so spending a rank and then refunding it leaves the
        // map as it was before.
        if (next == 0) {
            ranks.remove(skillId);
        } else {
            ranks.put(skillId, next);
        }
        return true;
    }

    public List<String> featSlotsLeft() {
        ClassDef clazz = data.clazz(classId()).orElseThrow();
        // The class level is the number of earlier levels in the same class plus one. For example,
        // fighter, wizard, fighter before this fighter level gives 3.
        int classLevel = (int) sheet.truncated(level - 1).levels().stream()
                .filter(l -> l.classId().equals(classId())).count() + 1;
        // Bonus-slot category strings come first, then one "general" slot for each general slot at
        // this level. The talents being edited feed into which bonus slots exist.
        List<String> slots = new ArrayList<>(CharacterRules.bonusFeatCategories(
                data.race(sheet.raceId()).orElse(null), clazz, level, classLevel, talents, data));
        for (int i = 0; i < CharacterRules.generalFeatSlots(level); i++) {
            slots.add("general");
        }
        for (CharacterSheet.FeatPick pick : feats) {
            FeatDef feat = data.feat(pick.featId()).orElse(null);
            // A pick whose feat id the data does not know uses no slot.
            if (feat == null) {
                continue;
            }
            // A bonus slot whose categories accept the feat is used before a general one.
            int taken = -1;
            // The outer loop stops once a slot is taken, so the first bonus slot that accepts the
            // feat wins. Each slot string is split on "|", and "any" accepts every feat. For
            // example, with slots ["combat|teamwork", "general"] and a combat feat, index 0 is
            // removed, leaving ["general"].
            for (int i = 0; i < slots.size() && taken < 0; i++) {
                if (slots.get(i).equals("general")) {
                    continue;
                }
                for (String accepted : slots.get(i).split("\\|")) {
                    if (accepted.equals("any") || feat.categories().contains(accepted)) {
                        taken = i;
                    }
                }
            }
            if (taken < 0) {
                taken = slots.indexOf("general");
            }
            // If no bonus slot accepts the feat and no general slot is left, the pick uses nothing
            // and all remaining slots stay open.
            if (taken >= 0) {
                slots.remove(taken);
            }
        }
        return slots;
    }

    public List<CharacterSheet.FeatPick> feats() {
        return List.copyOf(feats);
    }

    private List<String> trialProblems(List<CharacterSheet.FeatPick> featList, List<String> spellList) {
        CharacterSheet.LevelChoice trial = new CharacterSheet.LevelChoice(classId(),
                original.favored(), ranks, featList, original.abilityIncrease(), spellList, talents);
        return CharacterRules.validateNextLevel(before(), trial, data, solo);
    }

    /**
     * Every feat pick not already owned that this level could add without
     * the rules finding a problem.
     */
    public List<CharacterSheet.FeatPick> availableFeats() {
        // With no slot left nothing can be added, so the costly trial validations are skipped.
        if (featSlotsLeft().isEmpty()) {
            return List.of();
        }
        List<CharacterSheet.FeatPick> available = new ArrayList<>();
        for (FeatDef feat : data.feats().stream().sorted((a, b) -> a.id().compareTo(b.id())).toList()) {
            // A feat without a selection yields one null selection. A feat with a selection yields
            // one pick per value of its kind. An unrecognized selection kind yields no selections,
            // and so that feat offers no picks.
            List<String> selections = new ArrayList<>();
            if (feat.selection() == null) {
                selections.add(null);
            } else if (feat.selection().equals("weapon_group")) {
                selections.addAll(CharacterRules.WEAPON_GROUPS.stream().sorted().toList());
            } else if (feat.selection().equals("skill")) {
                data.skills().stream().map(SkillDef::id).sorted().forEach(selections::add);
            } else if (feat.selection().equals("school")) {
                data.spells().stream().map(SpellDef::school).distinct().sorted().forEach(selections::add);
            } else if (feat.selection().equals("potion")) {
                selections.addAll(CharacterRules.POTION_EFFECTS.stream().sorted().toList());
            }
            for (String selection : selections) {
                CharacterSheet.FeatPick pick = new CharacterSheet.FeatPick(feat.id(), selection);
                List<CharacterSheet.FeatPick> trial = new ArrayList<>(feats);
                trial.add(pick);
                // Skips picks owned at an earlier level or already chosen here. Every other pick
                // is validated as this level with the pick added, on top of before().
                if (!ownedBefore(pick) && !feats.contains(pick)
                        && trialProblems(trial, spells).isEmpty()) {
                    available.add(pick);
                }
            }
        }
        return available;
    }

    private boolean ownedBefore(CharacterSheet.FeatPick pick) {
        return before().levels().stream().anyMatch(l -> l.feats().contains(pick));
    }

    public boolean addFeat(CharacterSheet.FeatPick pick) {
        // Recomputes the full available list on each call, so a pick is added only if it would
        // pass validation right now.
        if (availableFeats().contains(pick)) {
            feats.add(pick);
            return true;
        }
        return false;
    }

    public boolean removeFeat(CharacterSheet.FeatPick pick) {
        // Removing a feat is never checked against the rules.
        return feats.remove(pick);
    }

    /** Zero for a class without spellcasting or one that knows its whole list. */
    public int spellAllowanceLeft() {
        ClassDef clazz = data.clazz(classId()).orElseThrow();
        if (clazz.spellcasting() == null || clazz.spellcasting().knowsList()) {
            return 0;
        }
        int classLevel = (int) sheet.truncated(level - 1).levels().stream()
                .filter(l -> l.classId().equals(classId())).count() + 1;
        // For spontaneous casters, the room left is judged from everything known before this level
        // plus this level's own picks.
        if (clazz.spellcasting().spontaneous()) {
            List<String> known = new ArrayList<>(SpellRules.spellbook(sheet.truncated(level - 1), classId()));
            known.addAll(spells);
            return SpellRules.roomLeft(data, clazz, classLevel, known);
        }
        // Otherwise the allowance depends on class level and the casting ability score. The score
        // is compiled without this level's ranks or feats, and the result is clamped at zero once
        // enough spells are picked.
        CompiledCharacter c = atThisLevel(new CharacterSheet.LevelChoice(classId(), original.favored(),
                Map.of(), List.of(), original.abilityIncrease()));
        int allowed = SpellRules.allowance(clazz.spellcasting(), classLevel,
                CharacterRules.abilityScore(c, clazz.spellcasting().ability()));
        return Math.max(0, allowed - spells.size());
    }

    public List<String> spells() {
        return List.copyOf(spells);
    }

    public int spellsLeft() {
        // The allowance is capped by how many spells can actually be picked. For example, an
        // allowance of 3 with only 2 candidates gives 2.
        return Math.min(spellAllowanceLeft(), availableSpells().size());
    }

    public List<String> availableSpells() {
        if (spellAllowanceLeft() <= 0) {
            return List.of();
        }
        Set<String> known = SpellRules.spellbook(sheet.truncated(level - 1), classId());
        List<String> available = new ArrayList<>();
        for (SpellDef spell : data.spells().stream().sorted((a, b) -> a.id().compareTo(b.id())).toList()) {
            List<String> trial = new ArrayList<>(spells);
            trial.add(spell.id());
            // A spell qualifies only if it has a level for this class, was not known before this
            // level, is not already picked here, and passes validation as a trial.
            if (spell.levels().containsKey(classId()) && !known.contains(spell.id())
                    && !spells.contains(spell.id()) && trialProblems(feats, trial).isEmpty()) {
                available.add(spell.id());
            }
        }
        return available;
    }

    public boolean addSpell(String id) {
        if (availableSpells().contains(id)) {
            spells.add(id);
            return true;
        }
        return false;
    }

    public boolean removeSpell(String id) {
        // Removing a spell is never checked against the rules.
        return spells.remove(id);
    }

    public List<String> talents() {
        return List.copyOf(talents);
    }

    public int talentsLeft() {
        return CharacterRules.talentsLeft(before(), classId(), talents, data);
    }

    public List<String> availableTalents() {
        return CharacterRules.availableTalents(before(), classId(), talents, data);
    }

    public boolean addTalent(String id) {
        if (availableTalents().contains(id)) {
            talents.add(id);
            return true;
        }
        return false;
    }

    public boolean removeTalent(String id) {
        if (!talents.contains(id)) {
            return false;
        }
        // Validates this level without the talent first. Talents can supply bonus feat slots, so
        // removing one could strand a feat already taken.
        List<String> without = new ArrayList<>(talents);
        without.remove(id);
        CharacterSheet.LevelChoice trial = new CharacterSheet.LevelChoice(classId(), original.favored(),
                ranks, feats, original.abilityIncrease(), spells, without);
        boolean leavesAFeatUnfillable = CharacterRules.validateNextLevel(before(), trial, data, solo).stream()
                .anyMatch(p -> p.startsWith("no feat slot is left"));
        // The removal is refused only for a problem starting "no feat slot is left"; any other
        // problem the trial reports does not block it.
        return !leavesAFeatUnfillable && talents.remove(id);
    }

    /**
     * Unspent adventuring ranks, background ranks, feat slots and spells,
     * limited by what can still be bought.
     */
    public int[] unspent() {
        CompiledCharacter c = atThisLevel(choice());
        int adventuringRoom = 0;
        int backgroundRoom = 0;
        for (SkillDef skill : data.skills()) {
            // A skill's room is its rank cap at this level minus its compiled ranks, never
            // negative. Each room is summed into the total for its kind of skill.
            int room = Math.max(0, CharacterRules.maxRanks(skill, level) - c.skillRanks(skill.id()));
            if (skill.background()) {
                backgroundRoom += room;
            } else {
                adventuringRoom += room;
            }
        }
        // The order is adventuring ranks, background ranks, feat slots, spells. Each rank figure
        // is the smaller of the remaining room and the unspent budget. For example, 5 ranks of
        // room with 2 ranks of budget left gives 2.
        return new int[]{
                Math.min(adventuringRoom, adventuringBudget() - adventuringSpent()),
                Math.min(backgroundRoom, backgroundBudget() - backgroundSpent()),
                featSlotsLeft().size(),
                spellsLeft()
        };
    }
}
