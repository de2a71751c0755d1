/*
 * Compiles a character sheet, the data tables, the worn armor and any temporary features into one
 * CompiledCharacter in a single pass. It first fixes ability scores, then walks the sheet's level
 * choices in order to count per-class levels, hit dice, proficiencies and class skills. Race,
 * class, feat, talent, domain, school, spell and skill-unlock features all go into one features
 * list. That list is pruned for fallen classes and unmet "while" states before any of it is read,
 * so every later armor, bonus and speed step sees only surviving features. The shared score array
 * sc is changed in place up front, and every modifier and skill reads the changed scores.
 */
package co.elberio.PathCraft.model;

import co.elberio.PathCraft.rules.Abilities;
import co.elberio.PathCraft.rules.ArmorClass;
import co.elberio.PathCraft.rules.ArmorWeights;
import co.elberio.PathCraft.rules.BonusType;
import co.elberio.PathCraft.rules.Bonuses;
import co.elberio.PathCraft.rules.Health;
import co.elberio.PathCraft.rules.HitDie;
import co.elberio.PathCraft.rules.SkillChecks;
import co.elberio.PathCraft.rules.StatBlock;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Derives a character's statistics from a {@link CharacterSheet} and the data tables: gathers
 * every active feature, stacks typed bonuses by type, and sums.
 */
public final class StatCompiler {
    public static final int SKILL_CLASS_BONUS_RANKS = 1;

    /**
     * Thrown when the sheet names a race, class, feat or talent id that the data tables cannot
     * resolve.
     */
    public static final class InvalidSheetException extends RuntimeException {
        public InvalidSheetException(String message) {
            super(message);
        }
    }

    /**
     * Same as the full overload with an empty list of temporary features.
     */
    public static CompiledCharacter compile(CharacterSheet s, CharacterData d, ArmorEnvironment armorEnv) {
        return compile(s, d, armorEnv, List.of());
    }

    public static CompiledCharacter compile(
            CharacterSheet s, CharacterData d, ArmorEnvironment armorEnv, List<FeatureSpec> volatileFeatures) {
        // A commoner sheet has no race. A null race skips racial scores and features, never counts
        // as small, never triggers the untrained-armor attack penalty, and starts speed at 1.0.
        RaceDef race = s.isCommoner() ? null : d.race(s.raceId())
                .orElseThrow(() -> new InvalidSheetException("unknown race " + s.raceId()));
        // Character level comes from the sheet, not from the count of level choices, and is
        // floored at 1 so per_level and every-N scaling never multiply by zero or a negative.
        int level = Math.max(1, s.level());

        // Ability scores: base + racial (+ optional free bonus) + ability increases + temporary bonuses.
        int[] sc = s.baseScores();
        // Racial modifiers add into the score slot at the ability's ordinal.
        if (race != null) {
            for (var e : race.abilityModifiers().entrySet()) {
                sc[e.getKey().ordinal()] += e.getValue();
            }
            // The free racial bonus needs both a nonzero race grant and an ability chosen on the
            // sheet; otherwise it is dropped.
            if (race.anyAbilityBonus() != 0 && s.raceBonus() != null) {
                sc[s.raceBonus().ordinal()] += race.anyAbilityBonus();
            }
        }
        for (CharacterSheet.LevelChoice lc : s.levels()) {
            // Each level choice may raise one chosen score by exactly 1.
            lc.abilityIncrease().ifPresent(a -> sc[a.ordinal()]++);
        }
        // Temporary ability bonuses land before any modifier is derived, so an enhancement to STR
        // moves strMod and every skill keyed to STR.
        applyAbilityBonuses(sc, volatileFeatures);
        // Only these four modifiers are cached; skills and plus_ability read sc directly by
        // ordinal.
        int strMod = Abilities.modifier(sc[Ability.STR.ordinal()]);
        int dexMod = Abilities.modifier(sc[Ability.DEX.ordinal()]);
        int conMod = Abilities.modifier(sc[Ability.CON.ordinal()]);
        int wisMod = Abilities.modifier(sc[Ability.WIS.ordinal()]);

        // Walk the classes the sheet took, accumulating HD, proficiencies, and tables.
        Map<String, Integer> classLevels = new LinkedHashMap<>();
        // One entry per level taken, in sheet order, for the health calculation.
        List<HitDie> hitDice = new ArrayList<>();
        List<CompiledCharacter.ActiveFeature> features = new ArrayList<>();
        Set<String> weapons = new HashSet<>();
        Set<String> armors = new HashSet<>();
        boolean shields = false;
        // Ids of class skills; faith domains add to this set too, and skills named here count as
        // class skills.
        Set<String> found = new HashSet<>();
        int bab = 0;
        // Base save bonuses summed over classes at index 0 fort, 1 ref, 2 will.
        int[] saveBase = new int[3]; // fort, ref, will
        // Counts the levels spent on the HP favored option in the sheet's favored class; each adds
        // 0.25 health later.
        int favoredStacks = 0;

        if (race != null) {
            race.features().forEach(f -> features.add(
                    new CompiledCharacter.ActiveFeature("race:" + race.id(), f)));
        }

        for (CharacterSheet.LevelChoice lc : s.levels()) {
            ClassDef cDef = d.clazz(lc.classId())
                    .orElseThrow(() -> new InvalidSheetException("unknown class " + lc.classId()));
            // merge returns the updated count, so cl is the level within this class. For example,
            // a fighter level followed by two wizard levels gives cl = 2 on the second wizard
            // level, tagged "class:<id>:2".
            int cl = classLevels.merge(cDef.id(), 1, Integer::sum);
            hitDice.add(cDef.hitDie());
            cDef.featuresAt(cl).forEach(f -> features.add(
                    new CompiledCharacter.ActiveFeature("class:" + cDef.id() + ":" + cl, f)));
            // Later levels of the same class never re-add proficiencies or class skills.
            if (cl == 1) { // proficiencies and class skills come with a class's first level
                weapons.addAll(cDef.weaponProficiencies());
                armors.addAll(cDef.armorProficiencies());
                shields |= cDef.shieldProficiency();
                found.addAll(cDef.classSkills());
            }
            // A favored HP choice on a level of some other class does not count.
            if (lc.favored() == CharacterSheet.Favored.HP && cDef.id().equals(s.favoredClass())) {
                favoredStacks++;
            }
        }
        // BAB and saves are summed per class at that class's own level, so 3 fighter and 2 wizard
        // give fighter.bab().at(3) + wizard.bab().at(2).
        for (var e : classLevels.entrySet()) {
            // Every key in classLevels was already resolved in the loop above, so this lookup
            // finds its class.
            ClassDef cDef = d.clazz(e.getKey()).orElseThrow();
            bab += cDef.bab().at(e.getValue());
            saveBase[0] += cDef.save("fort").at(e.getValue());
            saveBase[1] += cDef.save("ref").at(e.getValue());
            saveBase[2] += cDef.save("will").at(e.getValue());
        }

        // Racial weapon proficiencies come from the race's proficiency-bearing feature specs.
        if (race != null) {
            // Racial features were already added to the list; this pass only copies their weapon
            // groups into the proficiency set.
            race.features().stream()
                    .filter(f -> f.is("pathcraft:weapon_proficiency"))
                    .forEach(f -> weapons.addAll(f.strings("groups")));
        }

        // Feats: the compiler trusts the sheet and attaches each pick's feature specs.
        List<CharacterSheet.FeatPick> acceptedFeats = new ArrayList<>();
        for (CharacterSheet.LevelChoice lc : s.levels()) {
            for (CharacterSheet.FeatPick fp : lc.feats()) {
                FeatDef f = d.feat(fp.featId())
                        .orElseThrow(() -> new InvalidSheetException("unknown feat " + fp.featId()));
                acceptedFeats.add(fp);
                for (FeatureSpec raw : f.features()) {
                    // Substitution runs before the spec is stored or read, so a "$selection" group
                    // param becomes the actual chosen group in both the proficiency set and the
                    // feature list.
                    FeatureSpec spec = substitute(raw, fp.selection());
                    features.add(new CompiledCharacter.ActiveFeature("feat:" + f.id(), spec));
                    // A feat's weapon proficiency may give a "groups" list, a single "group", or
                    // both, and all of them are added.
                    if (spec.is("pathcraft:weapon_proficiency")) {
                        weapons.addAll(spec.strings("groups"));
                        spec.string("group").ifPresent(weapons::add);
                    } else if (spec.is("pathcraft:armor_proficiency")) {
                        spec.string("armor").ifPresent(armors::add);
                    } else if (spec.is("pathcraft:shield_proficiency")) {
                        shields = true;
                    }
                }
            }
        }

        // Talents: a min_class_level gate reads the named class's level (or the character level),
        // and a talent can grant a whole domain.
        for (CharacterSheet.LevelChoice lc : s.levels()) {
            for (String talentId : lc.talents()) {
                TalentDef t = d.talent(talentId)
                        .orElseThrow(() -> new InvalidSheetException("unknown talent " + talentId));
                t.features().forEach(f -> {
                    // Only features carrying min_class_level are gated. Without a "class" param
                    // the gate reads character level; a named class the character never took
                    // counts as 0.
                    if (f.params().has("min_class_level")) {
                        int have = f.string("class")
                                .map(cid -> classLevels.getOrDefault(cid, 0)).orElse(level);
                        // For example, min_class_level 5 on a class with 4 levels skips this one
                        // feature.
                        if (have < f.integer("min_class_level", 1)) {
                            // Returning from the lambda skips only this feature; the talent's
                            // other features are still checked.
                            return;
                        }
                    }
                    features.add(new CompiledCharacter.ActiveFeature("talent:" + t.id(), f));
                    if (f.is("pathcraft:grant_domain")) {
                        // An unknown domain id is ignored. Granted domain features carry the
                        // talent's source, so they fall under the fallen-class removal along with
                        // the talent.
                        f.string("domain").flatMap(d::domain).ifPresent(dom ->
                                dom.features().forEach(df -> {
                                    // The params are deep-copied so that overriding "class" never
                                    // changes the shared domain definition.
                                    JsonObject p = df.params().deepCopy();
                                    if (p.has("class") && f.string("class").isPresent()) {
                                        // Granted domain features follow the granting talent's class.
                                        p.addProperty("class", f.string("class").get());
                                    }
                                    features.add(new CompiledCharacter.ActiveFeature(
                                            "talent:" + t.id(), new FeatureSpec(df.type(), p)));
                                }));
                    }
                });
            }
        }

        // Fallen classes lose their class features, except the deity choice and the code of
        // conduct, and every talent taken from one of their talent lists.
        Set<String> fallenClasses = new HashSet<>();
        // Falling is driven only by temporary features of type fallen; the sheet itself never
        // marks a class fallen.
        for (FeatureSpec vf : volatileFeatures) {
            if (vf.is("pathcraft:fallen")) {
                vf.string("class").ifPresent(fallenClasses::add);
            }
        }
        if (!fallenClasses.isEmpty()) {
            Set<String> lockedLists = new HashSet<>();
            for (String cid : fallenClasses) {
                // Talent lists are locked from every talent_slot at any level of a fallen class,
                // whether or not the character has reached that level.
                d.clazz(cid).ifPresent(c -> c.levels().values().forEach(specs ->
                        specs.stream().filter(f -> f.is("pathcraft:talent_slot"))
                                .forEach(f -> f.string("list").ifPresent(lockedLists::add))));
            }
            // Only class and talent sources are removed here; race, feat and other sources
            // survive.
            features.removeIf(af -> {
                String src = af.source();
                if (src.startsWith("class:")) {
                    // Class sources are "class:<id>:<level>", and taking up to the last colon
                    // keeps an id that has colons of its own intact, e.g. "class:ns:cleric:3"
                    // gives "ns:cleric".
                    String cid = src.substring("class:".length(),
                            src.lastIndexOf(':'));
                    return fallenClasses.contains(cid)
                            && !af.spec().is("pathcraft:deity_choice")
                            && !af.spec().is("pathcraft:code_of_conduct");
                }
                if (src.startsWith("talent:")) {
                    // A talent source whose id no longer resolves is kept.
                    return d.talent(src.substring("talent:".length()))
                            .map(t -> lockedLists.contains(t.list())).orElse(false);
                }
                return false;
            });
        }

        // Faith: domains arrive as powers, extra class skills and weapon proficiencies.
        if (s.faith() != null) {
            // Unknown domain ids are skipped. Domain class_skills join the class-skill set, and
            // domain weapon groups join the proficiencies.
            for (String domainId : s.faith().domains()) {
                d.domain(domainId).ifPresent(dom -> dom.features().forEach(f -> {
                    features.add(new CompiledCharacter.ActiveFeature("domain:" + dom.id(), f));
                    if (f.is("pathcraft:class_skills")) {
                        found.addAll(f.strings("skills"));
                    }
                    if (f.is("pathcraft:weapon_proficiency")) {
                        weapons.addAll(f.strings("groups"));
                    }
                }));
            }
            // A philosophy has no deity, so it grants no favored weapon group.
            if (!s.faith().philosophy()) {
                d.deity(s.faith().deity()).ifPresent(dty -> weapons.add(dty.favoredWeaponGroup()));
            }
        }
        if (s.arcane() != null) {
            d.school(s.arcane().school()).ifPresent(sch -> {
                sch.features().forEach(f -> features.add(
                        new CompiledCharacter.ActiveFeature("school:" + sch.id(), f)));
                // Opposition features are added only when the sheet records an opposition.
                if (s.arcane().hasOpposition()) {
                    sch.oppositionFeatures().forEach(f -> features.add(
                            new CompiledCharacter.ActiveFeature("school:" + sch.id(), f)));
                }
            });
        }

        // Temporary features are attributed to spells.
        for (FeatureSpec f : volatileFeatures) {
            // Temporary features are added after the fallen pruning, so it never removes them, and
            // they take part in the bonus pass like any other feature.
            features.add(new CompiledCharacter.ActiveFeature("spell", f));
        }

        // Skills: ranks are summed across the sheet; rank milestones unlock features.
        Map<String, Integer> ranksPerSkill = new HashMap<>();
        for (CharacterSheet.LevelChoice lc : s.levels()) {
            // Ranks for a skill are summed over every level choice.
            lc.ranks().forEach((skill, r) -> ranksPerSkill.merge(skill, r, Integer::sum));
        }
        for (SkillDef sk : d.skills()) {
            int r = ranksPerSkill.getOrDefault(sk.id(), 0);
            // unlocksAt receives the total ranks; a skill with no ranks unlocks nothing.
            if (r <= 0) {
                continue;
            }
            sk.unlocksAt(r).forEach(f -> features.add(
                    new CompiledCharacter.ActiveFeature("skill:" + sk.id(), f)));
        }

        // A feature with a "while" state stays only while a feature of that type is active.
        Set<String> states = new HashSet<>();
        // States are collected once, before any removal, so dropping one feature here never
        // cascades to features that depend on its type.
        features.forEach(af -> states.add(af.spec().type()));
        features.removeIf(af -> {
            String w = af.spec().string("while").orElse("");
            // For example, "while": "raging" keeps the feature only while some feature of type
            // "pathcraft:raging" is in the list.
            return !w.isEmpty() && !states.contains("pathcraft:" + w);
        });

        // Armor training offsets the worn armor's check penalty and raises its dex caps; some
        // features drop the armor speed penalty.
        int armorSteps = 0;
        Set<String> ignoredPenalties = new HashSet<>();
        for (CompiledCharacter.ActiveFeature af : features) {
            if (af.spec().is("pathcraft:armor_training")) {
                // Each armor training adds its step (default 1), and its removed speed penalties
                // may come as a list, a single string, or both.
                armorSteps += af.spec().integer("step", 1);
                ignoredPenalties.addAll(af.spec().strings("removes_speed_penalty"));
                af.spec().string("removes_speed_penalty").ifPresent(ignoredPenalties::add);
            }
            if (af.spec().is("pathcraft:slow_and_steady")
                    && af.spec().strings("ignores").contains("armor_speed_penalty")) {
                // Ignoring the armor speed penalty clears it for all three weight ids at once.
                ignoredPenalties.addAll(List.of("light", "medium", "heavy"));
            }
        }
        // Relief toward arcane spell failure in armor up to a given weight.
        double relief = 0.0;
        for (CompiledCharacter.ActiveFeature af : features) {
            // Relief applies when the worn weight's enum position is at or below the feature's
            // weight (default light). Each match adds its value (default 0.10), and the failure
            // chance is floored at 0. A weight name outside the enum makes valueOf throw.
            if (af.spec().is("pathcraft:arcane_failure_relief")
                    && armorEnv.weight().ordinal() <= ArmorWeights.Weight
                            .valueOf(af.spec().string("weight").orElse("light").toUpperCase(Locale.ROOT)).ordinal()) {
                relief += af.spec().number("value", 0.10);
            }
        }
        // The speed penalty drops to 0 when the worn weight's id is in the ignored set.
        double speedPenalty = ignoredPenalties.contains(armorEnv.weight().id()) ? 0 : armorEnv.speedPenalty();
        // Armor steps both widen the dex caps and cut the check penalty, floored at 0; a penalty
        // of 3 with 2 steps leaves 1.
        ArmorWeights.DexCaps armorDex = armorEnv.dexCaps().plus(armorSteps);
        double armorAcp = Math.max(0, armorEnv.armorCheckPenalty() - armorSteps);
        // The adjusted armor keeps every other field of the input and is what the dex cap, skills,
        // attack penalty and result use.
        ArmorEnvironment worn = new ArmorEnvironment(armorEnv.armorPoints(), armorEnv.armorToughness(),
                armorDex, armorAcp, armorEnv.weight(),
                Math.max(0, armorEnv.arcaneSpellFailure() - relief), speedPenalty,
                armorEnv.exhaustionPenalty(), armorEnv.detectionPenalty(), armorEnv.enhancementAc());

        // Wearing armor without proficiency applies its check penalty to attack rolls.
        boolean untrainedWear = race != null && worn.weight() != ArmorWeights.Weight.NONE
                && !armors.contains(worn.weight().id());

        // Small size gives +1 to AC and attacks, -1 to CMB and CMD, and a +4 size bonus on stealth
        // below.
        boolean small = race != null && race.small();
        int sizeBonus = small ? +1 : 0;

        // Typed bonuses: gather by target, then stack by type on use.
        Map<String, List<Bonuses.Typed>> saveBonuses = new HashMap<>();
        Map<String, List<Bonuses.Typed>> skillBonuses = new HashMap<>();
        List<Bonuses.Typed> acBonuses = new ArrayList<>();
        List<Bonuses.Typed> attackBonuses = new ArrayList<>();
        List<Bonuses.Typed> cmdBonuses = new ArrayList<>();
        List<Bonuses.Typed> allSkillBonuses = new ArrayList<>();
        double hpPct = 0, hpBase = 0;
        // Speed starts from the race multiplier; speed features add to it, and the armor speed
        // penalty comes off at the end.
        double speed = race == null ? 1.0 : race.speedMultiplier();

        for (CompiledCharacter.ActiveFeature af : features) {
            FeatureSpec f = af.spec();
            // For example, value 1 and per_level 0.5 at level 6 give 4. With every 4 and step 1 at
            // level 9, floor(9/4) = 2 more is added. An every below 1 is treated as 1.
            double value = f.number("value", 0)
                    + f.number("per_level", 0) * level
                    + (f.params().has("every")
                            ? f.number("step", 0) * Math.floor(level / Math.max(1.0, f.number("every", 1))) : 0);
            // plus_ability: the ability modifier, floored at 0.
            value += f.string("plus_ability").flatMap(Ability::byId)
                    .map(a -> Math.max(0, Abilities.modifier(sc[a.ordinal()]))).orElse(0);
            // bonus_at_ranks maps rank thresholds to values, and the largest reached value wins
            // over the computed one. With {"5":2,"10":4} and 7 ranks the value becomes at least 2.
            // A non-numeric key makes parseInt throw.
            if (f.params().has("bonus_at_ranks") && f.string("skill").isPresent()) {
                int have = ranksPerSkill.getOrDefault(f.string("skill").get(), 0);
                for (Map.Entry<String, JsonElement> br : f.params().getAsJsonObject("bonus_at_ranks").entrySet()) {
                    if (have >= Integer.parseInt(br.getKey())) {
                        value = Math.max(value, br.getValue().getAsDouble());
                    }
                }
            }
            // Every feature becomes a typed bonus, and types with no case below simply drop it.
            Bonuses.Typed tb = new Bonuses.Typed(bonusType(f), value);
            switch (f.type()) {
                case "pathcraft:save_bonus" -> {
                    // Conditional save, skill, attack and CMD bonuses are left out; AC bonuses use
                    // their own condition check, and all-skill bonuses are never filtered.
                    if (!f.conditional()) {
                        String which = f.string("save").orElse("all");
                        for (String save : which.equals("all") ? List.of("fort", "ref", "will") : List.of(which)) {
                            saveBonuses.computeIfAbsent(save, k -> new ArrayList<>()).add(tb);
                        }
                    }
                }
                case "pathcraft:skill_bonus" -> {
                    if (!f.conditional()) {
                        f.string("skill").ifPresent(sk -> skillBonuses.computeIfAbsent(sk, k -> new ArrayList<>()).add(tb));
                    }
                }
                case "pathcraft:ac_bonus" -> {
                    String cond = f.string("condition").orElse(null);
                    // An AC bonus with no condition always applies. light_armor and unarmored are
                    // tested against the input armor, not the adjusted one, and any other
                    // condition never applies.
                    if (cond == null
                            || (cond.equals("light_armor") && armorEnv.lightOrNone())
                            || (cond.equals("unarmored") && armorEnv.weight() == ArmorWeights.Weight.NONE)) {
                        acBonuses.add(tb);
                    }
                }
                case "pathcraft:attack_bonus" -> {
                    // Bonuses limited to a weapon group stay out of the general melee and ranged
                    // totals.
                    if (!f.conditional() && f.string("weapon_group").isEmpty()) {
                        attackBonuses.add(tb);
                    }
                }
                case "pathcraft:cmd_bonus" -> {
                    if (!f.conditional() && f.strings("maneuvers").isEmpty()) {
                        cmdBonuses.add(tb);
                    }
                }
                case "pathcraft:all_skills_bonus" -> allSkillBonuses.add(tb);
                // Health percent and hp_bonus read their own params rather than the computed
                // value, so per_level, every and plus_ability scaling do not apply. For example,
                // hp_bonus with per_level 1 and min_total 3 at level 2 adds 3.
                case "pathcraft:health_percent" -> hpPct += f.number("value", 0);
                case "pathcraft:hp_bonus" -> hpBase += Math.max(f.number("min_total", 0), f.number("per_level", 0) * level)
                        + f.number("flat", 0);
                case "pathcraft:speed" -> {
                    // A max_armor gate compares enum positions like the arcane relief above; an
                    // unless_armor match blocks the bonus even when that gate passes.
                    boolean okReq = f.string("max_armor")
                            .map(max -> armorEnv.weight().ordinal() <= ArmorWeights.Weight
                                    .valueOf(max.toUpperCase(Locale.ROOT)).ordinal())
                            .orElse(true);
                    if (okReq && !armorEnv.weight().id().equals(f.string("unless_armor").orElse(""))) {
                        speed += f.number("bonus", 0);
                    }
                }
                default -> {
                }
            }
        }
        // Stealth is looked up by the id "pathcraft:stealth", so it only shows up if a skill in
        // the data carries that id.
        if (small) {
            skillBonuses.computeIfAbsent("pathcraft:stealth", k -> new ArrayList<>())
                    .add(new Bonuses.Typed(BonusType.SIZE, +4));
        }

        // Each save is its class base plus its ability modifier plus the stacked typed bonuses,
        // rounded to an int.
        int fort = saveBase[0] + conMod + (int) Math.round(Bonuses.total(saveBonuses.getOrDefault("fort", List.of())));
        int ref = saveBase[1] + dexMod + (int) Math.round(Bonuses.total(saveBonuses.getOrDefault("ref", List.of())));
        int will = saveBase[2] + wisMod + (int) Math.round(Bonuses.total(saveBonuses.getOrDefault("will", List.of())));

        double health;
        // With no level choices, health falls back to a single d6 at level 1.
        if (hitDice.isEmpty()) {
            health = Health.maxHealth(HitDie.D6, 1, conMod); // guard for an empty build
        } else {
            health = Health.maxHealth(hitDice, conMod);
        }
        health += favoredStacks * 0.25 + hpBase;
        // The percent multiplier is floored at 0.1: hpPct 0.2 scales health by 1.2, and hpPct
        // -0.95 still leaves 0.1 of it.
        health *= Math.max(0.1, 1 + hpPct);

        // AC: the better of worn armor and the highest armor-typed bonus, plus capped dex, size
        // and the remaining typed bonuses.
        int baseAc = ArmorClass.fromArmor(armorEnv.armorPoints(), armorEnv.armorToughness())
                + armorEnv.enhancementAc();
        // Only the largest armor-typed bonus counts, and it replaces worn armor only when it is
        // higher after rounding. Removing all armor-typed entries below keeps them out of the
        // summed typed bonuses.
        double armorSpellBonus = acBonuses.stream()
                .filter(b -> b.type() == BonusType.ARMOR)
                .mapToDouble(Bonuses.Typed::value).max().orElse(0);
        acBonuses.removeIf(b -> b.type() == BonusType.ARMOR);
        baseAc = (int) Math.max(baseAc, Math.round(armorSpellBonus));
        // The dex modifier is capped by the adjusted caps, so armor training can let more dex
        // through.
        int dexCapped = worn.dexCaps().bonus(dexMod);
        // Base armor, capped dex and size go through ArmorClass.total, and the remaining non-armor
        // typed bonuses are added outside it.
        double ac = ArmorClass.total(baseAc, 0, dexCapped, Integer.MAX_VALUE, sizeBonus, 0, 0, 0, 0)
                    + Bonuses.total(acBonuses);

        // Attacks: BAB + STR/DEX + size + attack bonuses; untrained armor costs its check penalty.
        double attackAdj = Bonuses.total(attackBonuses) + sizeBonus
                - (untrainedWear ? worn.armorCheckPenalty() : 0);
        // Melee and ranged share the same adjustment; only STR versus DEX differs.
        double melee = bab + strMod + attackAdj;
        double ranged = bab + dexMod + attackAdj;
        // CMB and CMD take no attack bonuses and no armor penalty, and size is subtracted rather
        // than added.
        double cmb = bab + strMod - sizeBonus;
        double cmd = 10 + bab + strMod + dexMod - sizeBonus + Bonuses.total(cmdBonuses);

        Map<String, CompiledCharacter.SkillResult> skills = new HashMap<>();
        for (SkillDef sk : d.skills()) {
            int ranks = ranksPerSkill.getOrDefault(sk.id(), 0);
            // Background skills always count as class skills.
            boolean cls = sk.background() || found.contains(sk.id());
            int abilityMod = Abilities.modifier(sc[sk.ability().ordinal()]);
            double situational = Bonuses.total(skillBonuses.getOrDefault(sk.id(), List.of()))
                    + Bonuses.total(allSkillBonuses);
            // The armor check penalty applies only to skills flagged for it.
            double skillAcp = sk.armorCheckPenalty() ? worn.armorCheckPenalty() : 0;
            // Each skill adds its own typed bonuses to the all-skill bonuses; the check penalty
            // applies only to skills flagged for it.
            skills.put(sk.id(), new CompiledCharacter.SkillResult(
                    sk.id(), ranks, cls, SkillChecks.bonus(ranks, abilityMod, cls, situational, skillAcp)));
        }

        StatBlock stats = new StatBlock(level, sc[0], sc[1], sc[2], sc[3], sc[4], sc[5],
                health, bab, fort, ref, will, baseAc, ac, melee, ranged, cmb, cmd);
        // The armor speed penalty comes off speed only here, after every speed bonus has been
        // added.
        return new CompiledCharacter(stats, s.raceId(), classLevels, skills, features, weapons, armors,
                shields, speed - speedPenalty, acceptedFeats, worn);
    }

    /**
     * Replaces every "$selection" string param with the sheet's recorded selection, so one
     * feature schema serves every choice of a selectable feat.
     */
    static FeatureSpec substitute(FeatureSpec spec, String selection) {
        // Without a recorded selection the spec is returned as is, so "$selection" strings stay
        // literal.
        if (selection == null) {
            return spec;
        }
        JsonObject p = spec.params().deepCopy();
        // The entries are copied before rewriting, so addProperty never changes the collection
        // being iterated. Only top-level string values are replaced; nested arrays and objects
        // keep any "$selection" they hold.
        for (var e : new ArrayList<>(p.entrySet())) {
            if (e.getValue().isJsonPrimitive()
                    && e.getValue().getAsJsonPrimitive().isString()
                    && e.getValue().getAsString().equals("$selection")) {
                p.addProperty(e.getKey(), selection);
            }
        }
        return new FeatureSpec(spec.type(), p);
    }

    /**
     * Adds the temporary ability_bonus features to the matching ability scores, stacking the
     * bonuses by type.
     */
    static void applyAbilityBonuses(int[] sc, List<FeatureSpec> vol) {
        // Only temporary features feed ability bonuses; for each ability they are stacked by type
        // and rounded before being added to its score.
        for (Ability a : Ability.values()) {
            List<Bonuses.Typed> bonuses = new ArrayList<>();
            for (FeatureSpec f : vol) {
                if (f.is("pathcraft:ability_bonus")
                        && f.string("ability").map(x -> x.equalsIgnoreCase(a.name())).orElse(false)) {
                    bonuses.add(new Bonuses.Typed(bonusType(f), f.number("value", 0)));
                }
            }
            if (!bonuses.isEmpty()) {
                sc[a.ordinal()] += (int) Math.round(Bonuses.total(bonuses));
            }
        }
    }

    private static BonusType bonusType(FeatureSpec f) {
        // A missing or unrecognized bonus_type, in any letter case, falls back to UNTYPED.
        String t = f.string("bonus_type").orElse("untyped").toUpperCase(Locale.ROOT);
        try {
            return BonusType.valueOf(t);
        } catch (IllegalArgumentException e) {
            return BonusType.UNTYPED;
        }
    }

    private StatCompiler() {
    }
}
