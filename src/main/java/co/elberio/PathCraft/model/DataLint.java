/*
 * Cross-checks a loaded CharacterData and collects every mismatch as one readable message, rather
 * than stopping at the first. The single static problems method runs a series of independent
 * passes over classes, quick builds, talent slots, deities, domains, talents, features, skill
 * passives, spells and feat prerequisites. Each pass appends to one shared list. Most messages
 * begin with the id of the entry that holds the bad reference. The order of the passes only fixes
 * the order of the messages, and an empty result means every check passed.
 */
package co.elberio.PathCraft.model;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/** Cross-checks of a pack's data that the type system can't make: names that have to exist, spell
 levels a class can reach, talent families and skill passives that are well formed. */
public final class DataLint {

    /** Everything dangling, in the terms of where it dangles. */
    public static List<String> problems(CharacterData data) {
        // Every pass below appends here and nothing is ever removed.
        List<String> problems = new ArrayList<>();

        for (ClassDef c : data.classes()) {
            c.classSkills().stream().filter(s -> data.skill(s).isEmpty())
                .forEach(s -> problems.add(c.id() + ": class skill " + s + " doesn't exist"));

            // Only casters get this check. For example, if highestSpellLevel at the level cap is
            // 4, a spell listed at level 5 for this class is reported.
            if (c.spellcasting() != null) {
                // a class's spell has to be at a level the class can ever cast
                int top = c.spellcasting().highestSpellLevel(CharacterRules.LEVEL_CAP);
                for (SpellDef spell : data.spells()) {
                    // levels maps class ids to spell levels, so a spell not on this class's list
                    // gives null and is skipped.
                    Integer level = spell.levels().get(c.id());
                    if (level != null && level > top)
                        problems.add(c.id() + ": " + spell.id() + " is level " + level
                            + ", above anything the class can cast");
                }
            }

            // quick_build skills have to exist
            var q = c.quickBuild();
            if (q != null) {
                // Existence is checked across both pools first. The two checks below only flag
                // skills that exist but sit in the wrong pool, because a missing skill leaves the
                // filtered Optional empty.
                Stream.concat(q.adventuring().stream(), q.background().stream())
                    .filter(s -> data.skill(s).isEmpty())
                    .forEach(s -> problems.add(c.id() + ": quick_build skill " + s + " doesn't exist"));
                // and be listed under the pool they belong to
                q.adventuring().stream()
                    .filter(s -> data.skill(s).filter(SkillDef::background).isPresent())
                    .forEach(s -> problems.add(c.id() + ": quick_build lists the background skill "
                        + s + " under 'adventuring'"));
                q.background().stream()
                    .filter(s -> data.skill(s).filter(sk -> !sk.background()).isPresent())
                    .forEach(s -> problems.add(c.id() + ": quick_build lists the adventuring skill "
                        + s + " under 'background'"));
                // quick_build spells and feats have to exist too
                for (String spell : q.spells())
                    if (data.spell(spell).isEmpty())
                        problems.add(c.id() + ": quick_build spell " + spell + " doesn't exist");
                for (var pick : q.feats())
                    if (data.feat(pick.featId()).isEmpty())
                        problems.add(c.id() + ": quick_build feat " + pick.featId() + " doesn't exist");
            }
        }

        // a talent slot has to aim at a list that has talents
        for (ClassDef c : data.classes()) {
            // levels maps each class level to its features, so talent slots at every level are
            // checked, not only level 1.
            c.levels().forEach((level, list) ->
                list.stream().filter(f -> f.is("pathcraft:talent_slot")).forEach(slot -> {
                    String talentList = slot.string("list").orElse("");
                    if (data.talents().stream().noneMatch(t -> t.list().equals(talentList)))
                        problems.add(c.id() + ": a talent slot at level " + level
                            + " is for the list '" + talentList + "', which has no talents");
                }));
            // and a quick-built talent has to exist
            if (c.quickBuild() != null)
                c.quickBuild().talents().stream().filter(t -> data.talent(t).isEmpty())
                    .forEach(t -> problems.add(c.id() + ": quick_build talent " + t + " doesn't exist"));
        }

        for (DeityDef deity : data.deities()) {
            deity.domains().stream().filter(d -> data.domain(d).isEmpty())
                .forEach(d -> problems.add(deity.id() + ": domain " + d + " doesn't exist"));
            // WEAPON_GROUPS is the same set CreationDraft offers as weapon_group feat selections,
            // so a deity's favored group has to be one of those names.
            if (!CharacterRules.WEAPON_GROUPS.contains(deity.favoredWeaponGroup()))
                problems.add(deity.id() + ": favored weapon group " + deity.favoredWeaponGroup()
                    + " isn't a weapon group");
        }

        for (DomainDef domain : data.domains())
            domain.spells().forEach((level, spell) -> {
                // Only existence is checked here; the level key is not compared with the spell's
                // own levels.
                if (data.spell(spell).isEmpty())
                    problems.add(domain.id() + ": spell " + spell + " (level " + level + ") doesn't exist");
            });

        // a quick-built faith names a real deity (unless it's a philosophy) and real domains
        for (var c : data.classes()) {
            var q = c.quickBuild();
            if (q == null || q.faith() == null) continue;
            var faith = q.faith();
            // A philosophy carries no deity, so its deity name is not looked up, but its domains
            // are still checked below.
            if (!faith.philosophy() && data.deity(faith.deity()).isEmpty())
                problems.add(c.id() + ": quick_build deity " + faith.deity() + " doesn't exist");
            faith.domains().stream().filter(d -> data.domain(d).isEmpty())
                .forEach(d -> problems.add(c.id() + ": quick_build domain " + d + " doesn't exist"));
        }

        // talent prerequisites point at real talents
        for (TalentDef talent : data.talents()) {
            talent.requires().stream().filter(r -> data.talent(r).isEmpty())
                .forEach(r -> problems.add(talent.id() + " needs the talent " + r + ", which doesn't exist"));
            // a family isn't a talent itself, and its members share one list and category
            if (!talent.family().isEmpty()) {
                // A family name must not also be the id of a talent.
                if (data.talent(talent.family()).isPresent())
                    problems.add(talent.id() + " is in the family " + talent.family()
                        + ", which is a talent of its own");
                // Every talent sharing the family is compared, including this one, which always
                // matches. A mismatched pair is therefore reported twice, once from each member's
                // side.
                data.talents().stream()
                    .filter(t -> t.family().equals(talent.family())
                        && (!t.list().equals(talent.list()) || !t.category().equals(talent.category())))
                    .forEach(t -> problems.add(talent.id() + " and " + t.id()
                        + " are in the family " + talent.family() + " but not in the same list and category"));
            }
        }

        // no feature may name a skill that doesn't exist
        var features = new ArrayList<FeatureSpec>();
        // Gathers the features of races, feats, talents and every class level, and then skill
        // passives and unlocks, into one list so a single loop can check their skill references.
        data.races().forEach(r -> features.addAll(r.features()));
        data.feats().forEach(f -> features.addAll(f.features()));
        data.talents().forEach(t -> features.addAll(t.features()));
        data.classes().forEach(c -> c.levels().values().forEach(features::addAll));
        // skill passives and unlocks count too
        data.skills().forEach(s -> { features.addAll(s.passive()); s.unlocks().values().forEach(features::addAll); });
        // Only features that carry a skill string param are checked. The message names the feature
        // type rather than its owner, so the same fault in two owners yields two identical lines.
        for (var feature : features) feature.string("skill")
            .filter(s -> !s.equals("$selection")    // the placeholder for a selected skill
                && data.skill(s).isEmpty())
            .ifPresent(s -> problems.add(feature.type() + " refers to the skill " + s + ", which doesn't exist"));

        // a per_point_above passive needs a cap, a known rate and a known scope
        for (var skill : data.skills())
            for (var feature : skill.passive()) {
                // Passives without per_point_above are skipped entirely, so cap, rate and scope
                // are only required together with it.
                if (!feature.params().has("per_point_above")) continue;
                if (!feature.params().has("cap"))
                    problems.add(skill.id() + ": " + feature.type() + " has per_point_above but no cap");
                // A missing rate is reported too, because its empty default matches neither
                // allowed value.
                String rate = feature.string("rate").orElse("");
                if (!rate.equals("beneficial") && !rate.equals("harmful"))
                    problems.add(skill.id() + ": " + feature.type()
                        + " needs rate 'beneficial' or 'harmful', got '" + rate + "'");
                // Scope defaults to field, so leaving it out passes the check.
                String scope = feature.string("scope").orElse("field");
                if (!scope.equals("field") && !scope.equals("workstation") && !scope.equals("improve_only"))
                    problems.add(skill.id() + ": " + feature.type()
                        + " scope must be 'field', 'workstation' or 'improve_only', got '" + scope + "'");
            }

        // This is the reverse of the caster check above: every class a spell names must exist and
        // must cast. Because of the else-if, a missing class gets one message, not two.
        for (SpellDef spell : data.spells())
            for (String classId : spell.levels().keySet()) {
                if (data.clazz(classId).isEmpty())
                    problems.add(spell.id() + ": the class " + classId + " doesn't exist");
                else if (data.clazz(classId).get().spellcasting() == null)
                    problems.add(spell.id() + ": the class " + classId + " doesn't cast spells");
            }

        for (FeatDef feat : data.feats())
            for (var p : feat.prerequisites()) {
                // Pattern matching picks out the skill-rank and has-feat prerequisites; any other
                // prerequisite kind is not checked in this loop.
                if (p instanceof FeatDef.Prerequisite.SkillRanks s && data.skill(s.skill()).isEmpty())
                    problems.add(feat.id() + ": prerequisite skill " + s.skill() + " doesn't exist");
                if (p instanceof FeatDef.Prerequisite.HasFeat h && data.feat(h.feat()).isEmpty())
                    problems.add(feat.id() + ": prerequisite feat " + h.feat() + " doesn't exist");
            }

        // Callers receive an empty list when nothing is wrong.
        return problems;
    }

    /**
     * A private constructor means the class is never instantiated and is used only through
     * problems.
     */
    private DataLint() {}
}
