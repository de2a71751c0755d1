package co.elberio.PathCraft.model;

import co.elberio.PathCraft.rules.Abilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/** The creation screen's working state: race, class, point-buy scores and level 1's picks.
 <p>Every change prunes whatever no longer fits, so {@link #sheet()} can always be built and
 {@link #preview()} can compile at any point. What's still <em>missing</em> (a deity not yet chosen, a
 school still undeclared, talents still to pick) is reported by {@link #problems()}. */
public final class CreationDraft {
    private final CharacterData data;
    private final int budget;
    private final boolean solo;

    private String raceId;
    private Ability raceBonus;
    private String classId;
    /**
     * Indexed by Ability.ordinal(), so the six entries follow the enum's order. Every score starts
     * at 10.
     */
    private final int[] scores = {10, 10, 10, 10, 10, 10};

    // level 1's picks
    private final Map<String, Integer> ranks = new LinkedHashMap<>();
    private final List<CharacterSheet.FeatPick> feats = new ArrayList<>();
    private final List<String> spells = new ArrayList<>();
    private final List<String> talents = new ArrayList<>();
    /** The deity or philosophy choice and the domain picks. */
    private final FaithDraft faith;
    /** Arcane schools and oppositions, used when the starting class has an
     {@code arcane_school} feature. */
    private final SchoolDraft arcane;

    /**
     * The starting race and class are the first ids in sorted order. An empty race or class list
     * throws here, through orElseThrow.
     */
    public CreationDraft(CharacterData data, int pointBuyBudget, boolean solo) {
        this.data = data;
        this.budget = pointBuyBudget;
        this.solo = solo;
        // Method references, not values, so FaithDraft always sees the class that is current now,
        // not the one chosen at construction.
        this.faith = new FaithDraft(data, this::domainsWanted, this::needsFaith,
            this::allowsPhilosophies);
        this.arcane = new SchoolDraft(data, this::needsSchool);
        this.raceId = data.races().stream().map(RaceDef::id).sorted().findFirst().orElseThrow();
        this.classId = data.classes().stream().map(ClassDef::id).sorted().findFirst().orElseThrow();
        // A race with a free ability bonus starts with it on STR. Otherwise the bonus stays null.
        this.raceBonus = needsBonus() ? Ability.STR : null;
    }

    // ── choosing ─────────────────────────────────────────────────────────────

    public String race() { return raceId; }
    public String clazz() { return classId; }
    public Ability raceBonus() { return raceBonus; }

    public boolean needsBonus() {
        return data.race(raceId).map(r -> r.anyAbilityBonus() != 0).orElse(false);
    }

    public void setRace(String id) {
        data.race(id).orElseThrow(() -> new IllegalArgumentException("unknown race " + id));
        this.raceId = id;
        // A bonus already chosen carries over to the new race when that race also has one. It
        // becomes null when the new race has none.
        this.raceBonus = needsBonus() ? (raceBonus != null ? raceBonus : Ability.STR) : null;
        pruneChoices();
    }

    public void setRaceBonus(Ability ability) {
        // Ignored when the race has no free bonus, so raceBonus stays null for such races.
        if (needsBonus()) { this.raceBonus = ability; pruneChoices(); }
    }

    public void setClass(String id) {
        data.clazz(id).orElseThrow(() -> new IllegalArgumentException("unknown class " + id));
        this.classId = id;
        // Unlike a race or score change, a class change clears every level-1 pick instead of
        // pruning. Scores and race are kept.
        ranks.clear();        // a different class has different skills and different skill points
        feats.clear();        // and different feat categories
        spells.clear();
        talents.clear();
        faith.clear();        // a different class may take no deity at all
        arcane.clear();
    }

    public int baseScore(Ability a) { return scores[a.ordinal()]; }

    public int pointsSpent() { return PointBuy.total(scores); }
    public int pointsLeft() { return budget - pointsSpent(); }

    public boolean canRaise(Ability a) {
        int score = scores[a.ordinal()];
        // The price is the cost difference between the two scores, so a raise is refused when that
        // step alone exceeds the points left.
        return score < PointBuy.MAX_SCORE
            && PointBuy.cost(score + 1) - PointBuy.cost(score) <= pointsLeft();
    }

    public boolean canLower(Ability a) {
        // Lowering always refunds the cost difference.
        return scores[a.ordinal()] > PointBuy.MIN_SCORE;
    }

    public boolean raise(Ability a) {
        if (!canRaise(a)) return false;
        scores[a.ordinal()]++;
        pruneChoices();
        return true;
    }

    public boolean lower(Ability a) {
        if (!canLower(a)) return false;
        scores[a.ordinal()]--;
        pruneChoices();
        return true;
    }

    // ── reading ──────────────────────────────────────────────────────────────

    /** The whole character as it stands: race, scores, class, faith and school, plus level 1's
     picks. */
    public CharacterSheet sheet() {
        var creation = new CharacterSheet(raceId, raceBonus, scores, classId, List.of(),
            faith(), arcane());
        return creation.withLevel(new CharacterSheet.LevelChoice(classId, CharacterSheet.Favored.HP,
            ranks, feats, Optional.empty(), spells, talents));
    }

    public CompiledCharacter preview() {
        return StatCompiler.compile(sheet(), data, ArmorEnvironment.NONE);
    }

    /** Checks the rules via {@link CharacterRules#validateSheet}, then adds the choices still
     unmade: a deity, a school and the first-level talents. */
    public List<String> problems() {
        // The rule problems come first. The unmade choices below are appended after them.
        List<String> problems = new ArrayList<>(CharacterRules.validateSheet(sheet(), data, budget,
            CharacterRules.LEVEL_CAP, solo));
        if (needsFaith() && faith.deity() == null)
            problems.add("choose a deity" + (allowsPhilosophies() ? " or a philosophy" : ""));
        if (needsSchool() && arcane.school() == null)
            problems.add("choose a school, or be a universalist");
        if (talentsLeft() > 0)
            problems.add("choose " + talentsLeft() + " more of the class's first-level talents");
        return problems;
    }

    // ── arcane schools ───────────────────────────────────────────────────────

    /** Whether the starting class chooses an arcane school at level 1. */
    public boolean needsSchool() {
        return data.clazz(classId).map(c ->
            c.featuresAt(1).stream().anyMatch(f -> f.is("pathcraft:arcane_school"))).orElse(false);
    }

    public String school() { return arcane.school(); }
    public String opposition() { return arcane.opposition(); }

    /** Every school, for the picker. */
    public List<SchoolDef> schools() { return arcane.schools(); }

    /** The schools on offer as an opposed school. */
    public List<SchoolDef> oppositionChoices() { return arcane.oppositionChoices(); }

    /** Take a school. Returns whether it stuck. */
    public boolean chooseSchool(String id) { return arcane.chooseSchool(id); }

    /** Take an opposed school. Returns whether it stuck. */
    public boolean chooseOpposition(String id) { return arcane.chooseOpposition(id); }

    /** The school choice as the sheet wants it. */
    private CharacterSheet.Arcane arcane() { return arcane.arcane(); }

    // ── faith ────────────────────────────────────────────────────────────────

    /** How many domains the starting class's deity choice offers; zero without one. */
    public int domainsWanted() {
        var c = data.clazz(classId).orElseThrow();
        return c.featuresAt(1).stream().filter(f -> f.is("pathcraft:deity_choice"))
            .mapToInt(f -> f.integer("domains", 2)).max().orElse(0);
    }

    /** The starting class makes the faith choice at all. */
    public boolean needsFaith() {
        return data.clazz(classId).orElseThrow().featuresAt(1).stream()
            .anyMatch(f -> f.is("pathcraft:deity_choice"));
    }

    /** Whether the starting class allows a philosophy. */
    private boolean classAllowsPhilosophy() {
        return data.clazz(classId).orElseThrow().featuresAt(1).stream()
            .noneMatch(f -> f.is("pathcraft:deity_choice") && !f.flag("philosophy", true));
    }

    /** The player's toggle for offering philosophies. */
    public void setAllowPhilosophies(boolean allow) {
        this.allowPhilosophies = allow;
        if (!allow && "".equals(faith.deity())) faith.clear();      // drop a philosophy pick the toggle retires
    }

    /**
     * Defaults to allowing philosophies. The class can still forbid them through
     * classAllowsPhilosophy.
     */
    private boolean allowPhilosophies = true;
    public boolean allowsPhilosophies() { return allowPhilosophies && classAllowsPhilosophy(); }

    public String deity() { return faith.deity(); }
    public List<String> domains() { return faith.domains(); }

    /** The faith as the sheet wants it; null when the class makes no faith choice. */
    private CharacterSheet.Faith faith() {
        // For a class without a deity choice, any faith still held in the FaithDraft is left off
        // the sheet.
        return needsFaith() ? faith.faith() : null;
    }

    /** Take a deity. Returns whether it stuck. */
    public boolean chooseDeity(String id) { return faith.chooseDeity(id); }

    /** Take a philosophy instead of a deity, if philosophies are allowed. */
    public boolean choosePhilosophy() { return allowsPhilosophies() && faith.choosePhilosophy(); }

    public List<String> availableDomains() { return faith.availableDomains(); }
    public boolean toggleDomain(String id) { return faith.toggleDomain(id); }

    // ── skills ───────────────────────────────────────────────────────────────

    /** Drops whatever no longer fits after a change: skill ranks over budget, feats and spells that
     are no longer allowed, talents that no longer qualify, and spells beyond the allowance. */
    private void pruneChoices() {
        // INT feeds the adventuring budget, so lowering INT or changing the race bonus can leave
        // ranks over budget. Ranks are shed one at a time until both pools fit.
        while (adventuringRanksSpent() > adventuringBudget()
            || backgroundRanksSpent() > backgroundBudget()) {
            // shed from the last skill in the map that still holds a rank of a pool over budget
            String last = null;
            boolean background = backgroundRanksSpent() > backgroundBudget();
            // The map is a LinkedHashMap, so "last" is the skill first given a rank most recently.
            // A skill that drops to zero is removed and goes to the back when it regains a rank.
            for (String id : ranks.keySet())
                if (ranks.get(id) > 0 && data.skill(id).filter(s -> s.background() == background).isPresent()) last = id;
            // Stops the loop when no rank is left to shed, even if a budget is still exceeded.
            if (last == null) break;
            adjustRank(last, -1);
        }
        // Feats are judged against the spells as they stand before the spell pruning below.
        feats.removeIf(f -> !featStillValid(f));
        spells.removeIf(id -> !spellAllowed(id));

        // talents: re-add in the recorded order so each one is re-judged against what remains
        List<String> keep = new ArrayList<>(talents);
        talents.clear();
        keep.forEach(this::addTalent);

        // spells: shed from the end down to the allowance
        while (spells.size() > spellAllowance()) spells.remove(spells.size() - 1);
    }

    /** The level-1 character with no picks, for reading its ability scores. */
    private CompiledCharacter bare() {
        // Compiled without picks, so the racial bonus counts toward the scores read here but no
        // feat or talent does.
        var creation = new CharacterSheet(raceId, raceBonus, scores, classId, List.of());
        return StatCompiler.compile(
            creation.withLevel(new CharacterSheet.LevelChoice(classId, CharacterSheet.Favored.HP,
                Map.of(), List.of(), Optional.empty())), data, ArmorEnvironment.NONE);
    }

    public int adventuringBudget() {
        var c = data.clazz(classId).orElseThrow();
        return CharacterRules.adventuringRanks(c,
            Abilities.modifier(bare().core().intelligence()),
            data.race(raceId).orElse(null), CharacterSheet.Favored.HP, solo);
    }

    public int backgroundBudget() { return CharacterRules.backgroundRanks(solo); }

    public int ranks(String skill) { return ranks.getOrDefault(skill, 0); }

    public int adventuringRanksSpent() {
        return ranks.entrySet().stream()
            .filter(e -> data.skill(e.getKey()).map(s -> !s.background()).orElse(false))
            .mapToInt(Map.Entry::getValue).sum();
    }

    public int backgroundRanksSpent() {
        return ranks.entrySet().stream()
            .filter(e -> data.skill(e.getKey()).map(SkillDef::background).orElse(false))
            .mapToInt(Map.Entry::getValue).sum();
    }

    /** Move ranks in or out of {@code skillId}. Background skills spend the background pool, all
     others the adventuring pool, never past the maximum ranks or a budget. */
    public boolean adjustRank(String skillId, int delta) {
        SkillDef skill = data.skill(skillId).orElse(null);
        // An unknown skill id or a zero delta changes nothing.
        if (skill == null || delta == 0) return false;
        int now = ranks(skillId);
        int next = now + delta;
        // Ranks stay within 0 and the skill's level-1 maximum.
        if (next < 0 || next > CharacterRules.maxRanks(skill, 1)) return false;
        // Only increases are budget-checked, against the ranks already spent before this change.
        // Decreases always pass when in range.
        if (delta > 0 && (skill.background()
            ? backgroundRanksSpent() + delta > backgroundBudget()
            : adventuringRanksSpent() + delta > adventuringBudget())) return false;
        // A skill with zero ranks is removed rather than stored as 0, so the map never holds
        // zeros.
        if (next == 0) ranks.remove(skillId); else ranks.put(skillId, next);
        return true;
    }

    // ── feats ────────────────────────────────────────────────────────────────

    /** The slots level 1 offers: the bonus-feat categories, then the general slots. */
    public List<String> featSlots() {
        // The bonus categories depend on the chosen talents, so picking or dropping a talent can
        // change the slots offered.
        List<String> slots = new ArrayList<>(CharacterRules.bonusFeatCategories(
            data.race(raceId).orElse(null),
            data.clazz(classId).orElseThrow(), 1, 1, talents, data));
        for (int i = 0; i < CharacterRules.generalFeatSlots(1); i++)
            slots.add("general");
        return slots;
    }

    public List<CharacterSheet.FeatPick> feats() { return List.copyOf(feats); }

    /** Whether a feat the draft already holds would still be allowed alongside the others. */
    private boolean featStillValid(CharacterSheet.FeatPick pick) {
        // Removes one equal pick, then asks whether that pick could be added back to the rest.
        List<CharacterSheet.FeatPick> others = new ArrayList<>(feats);
        others.remove(pick);
        return levelProblems(others, spells, pick).isEmpty();
    }

    /** The rule problems level 1 would have with the given feats and spells, plus an optional
     extra feat. */
    private List<String> levelProblems(List<CharacterSheet.FeatPick> featList,
                                 List<String> spellList, CharacterSheet.FeatPick extra) {
        List<CharacterSheet.FeatPick> all = new ArrayList<>(featList);
        if (extra != null) all.add(extra);
        var creation = new CharacterSheet(raceId, raceBonus, scores, classId, List.of());
        return CharacterRules.validateNextLevel(creation, new CharacterSheet.LevelChoice(classId,
            CharacterSheet.Favored.HP, ranks, all, Optional.empty(), spellList, talents),
            data, solo);
    }

    /** Every (feat, selection) pair not yet held that level 1 would still allow. */
    public List<CharacterSheet.FeatPick> availableFeats() {
        List<CharacterSheet.FeatPick> available = new ArrayList<>();
        // Sorted by id so the list order is stable. A selection kind not handled below yields no
        // selections, so that feat is never offered.
        for (FeatDef feat : data.feats().stream()
            .sorted((a, b) -> a.id().compareTo(b.id())).toList()) {
            List<String> selections = new ArrayList<>();
            if (feat.selection() == null)
                selections.add(null);
            else if (feat.selection().equals("weapon_group"))
                selections.addAll(CharacterRules.WEAPON_GROUPS.stream().sorted().toList());
            else if (feat.selection().equals("skill"))
                data.skills().stream().map(SkillDef::id).sorted().forEach(selections::add);
            else if (feat.selection().equals("school"))
                data.spells().stream().map(SpellDef::school).distinct().sorted().forEach(selections::add);
            else if (feat.selection().equals("potion"))
                selections.addAll(CharacterRules.POTION_EFFECTS.stream().sorted().toList());
            for (String selection : selections) {
                var pick = new CharacterSheet.FeatPick(feat.id(), selection);
                // Each candidate runs a full level validation, so the cost grows with feats times
                // selections.
                if (!feats.contains(pick) && levelProblems(feats, spells, pick).isEmpty())
                    available.add(pick);
            }
        }
        return available;
    }

    /** Take a feat, if it is still available. */
    public boolean addFeat(CharacterSheet.FeatPick pick) {
        // Recomputes the whole available list, so a pick is taken only when the current rules
        // accept it.
        if (!availableFeats().contains(pick)) return false;
        feats.add(pick);
        return true;
    }

    /**
     * Removing a feat does not prune other feats that relied on it.
     */
    public boolean removeFeat(CharacterSheet.FeatPick pick) { return feats.remove(pick); }

    // ── spells ───────────────────────────────────────────────────────────────

    public List<String> spells() { return List.copyOf(spells); }

    /** How many spells level 1 picks: zero for a class that casts none or knows its whole list; for
     spontaneous casters the spells known at level 1; otherwise the rules' allowance for the casting
     ability score. */
    public int spellAllowance() {
        var c = data.clazz(classId).orElseThrow();
        if (c.spellcasting() == null || c.spellcasting().knowsList()) return 0;
        if (c.spellcasting().spontaneous())
            return Arrays.stream(c.spellcasting().knownAt(1)).sum();
        return SpellRules.allowance(c.spellcasting(), 1,
            CharacterRules.abilityScore(bare(), c.spellcasting().ability()));
    }

    /** Whether a picked spell still fits: spontaneous casters take any class spell up to their
     highest level at level 1, others only the class's level-1 spells. */
    private boolean spellAllowed(String id) {
        var c = data.clazz(classId).orElse(null);
        if (c != null && c.spellcasting() != null && c.spellcasting().spontaneous())
            return data.spell(id).map(s -> s.levels().getOrDefault(classId, 99)
                <= c.spellcasting().highestSpellLevel(1)).orElse(false);
        // A spell not on this class's list maps to -1, so only level-1 class spells fit.
        return data.spell(id).map(s -> s.levels().getOrDefault(classId, -1) == 1).orElse(false);
    }

    /** The spells still takeable at level 1, not already picked. */
    public List<String> availableSpells() {
        var c = data.clazz(classId).orElseThrow();
        if (c.spellcasting() != null && c.spellcasting().spontaneous())
            return SpellRules.learnable(data, c, 1, spells);
        if (c.spellcasting() == null || spells.size() >= spellAllowance()) return List.of();
        return data.spells().stream()
            .filter(s -> s.levels().getOrDefault(classId, -1) == 1)
            .map(SpellDef::id).filter(id -> !spells.contains(id)).sorted().toList();
    }

    public boolean addSpell(String id) {
        if (!availableSpells().contains(id)) return false;
        spells.add(id);
        return true;
    }

    public boolean removeSpell(String id) { return spells.remove(id); }

    // ── talents ──────────────────────────────────────────────────────────────

    /** The sheet before any level is taken, for the talent checks. */
    private CharacterSheet beforeFirstLevel() {
        return new CharacterSheet(raceId, raceBonus, scores, classId, List.of());
    }

    /** Whether the class has any talent slot at level 1. */
    public boolean needsTalents() {
        return !CharacterRules.talentSlots(
            data.clazz(classId).orElseThrow(), 1).isEmpty();
    }

    public List<String> talents() { return List.copyOf(talents); }

    public int talentsLeft() {
        return CharacterRules.talentsLeft(beforeFirstLevel(), classId, talents, data);
    }

    public List<String> availableTalents() {
        return CharacterRules.availableTalents(beforeFirstLevel(), classId, talents, data);
    }

    public boolean addTalent(String id) {
        if (!availableTalents().contains(id)) return false;
        talents.add(id);
        return true;
    }

    /** Removing a talent re-adds every talent picked after it that still qualifies; the rest
     drop. */
    public boolean removeTalent(String id) {
        // Talents later in the list may rest on this one, so it is removed together with
        // everything after it. The later ones are then re-added in order, and those that no longer
        // qualify drop.
        int at = talents.indexOf(id);
        if (at < 0) return false;
        List<String> after = new ArrayList<>(talents.subList(at + 1, talents.size()));
        talents.subList(at, talents.size()).clear();
        for (String later : after) addTalent(later);
        // feats may have relied on the talents just dropped
        feats.removeIf(f -> !featStillValid(f));
        return true;
    }

    /** Replaces the scores and level-1 picks with {@link QuickBuild#build}'s recommendation for the
     current race and class, and takes its school and faith where the class makes those choices. */
    public void applyRecommended() {
        var quick = QuickBuild.build(raceId, raceBonus, classId, 1, solo, data);
        // Copies exactly six scores into the existing array, which keeps its identity.
        System.arraycopy(quick.baseScores(), 0, scores, 0, 6);
        var level = quick.levels().get(0);
        ranks.clear();
        ranks.putAll(level.ranks());
        feats.clear();
        feats.addAll(level.feats());
        spells.clear();
        spells.addAll(level.spells());
        talents.clear();
        talents.addAll(level.talents());
        // The recommended school and faith are applied only when the current class makes that
        // choice.
        if (quick.arcane() != null && needsSchool())
            arcane.set(quick.arcane().school(), quick.arcane().opposition());
        if (quick.faith() != null && needsFaith()) {
            // a recommended philosophy is dropped when philosophies aren't allowed
            if (quick.faith().deity().isEmpty() && !allowsPhilosophies()) faith.clear();
            else faith.set(quick.faith().deity(), quick.faith().domains());
        }
    }

    /**
     * A HashMap copy: callers can't change the draft, but the insertion order is lost.
     */
    public Map<String, Integer> ranks() { return new HashMap<>(ranks); }
}
