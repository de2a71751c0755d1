/*
 * Builds lists of tooltip lines that explain rule elements looked up by id in
 * PathCraftData.characters(): deities, domains, schools, spells, feats, skills, features, talents,
 * abilities, races and classes. Most builders open with a gold title line from start, add the
 * language-file description through describe when its key exists, and then, if the definition is
 * found, append gray fact lines built from its fields. An id with no definition still yields its
 * title, because each builder returns as soon as its lookup comes back empty. Private helpers turn
 * stored codes such as casting times, ranges, targets, save types, prerequisites and abilities
 * into readable English.
 */
package co.elberio.PathCraft.client;

import co.elberio.PathCraft.data.PathCraftData;
import co.elberio.PathCraft.model.Ability;
import co.elberio.PathCraft.model.ClassDef;
import co.elberio.PathCraft.model.CompiledCharacter;
import co.elberio.PathCraft.model.DeityDef;
import co.elberio.PathCraft.model.FeatDef;
import co.elberio.PathCraft.model.FeatureSpec;
import co.elberio.PathCraft.model.RaceDef;
import co.elberio.PathCraft.model.SaveBonuses;
import co.elberio.PathCraft.model.SkillDef;
import co.elberio.PathCraft.model.SpellDef;
import co.elberio.PathCraft.model.TalentDef;
import co.elberio.PathCraft.spell.SpellTargeting;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/** Tooltip lines that explain the rules: deities, spells, feats, skills, features, talents, races and classes. */
final class Info {

    /**
     * TITLE colors the first line that start builds; FACT colors the plain-text rule lines that
     * fact builds.
     */
    private static final ChatFormatting TITLE = ChatFormatting.GOLD;
    private static final ChatFormatting FACT = ChatFormatting.GRAY;

    /**
     * Makes the list and puts in the title: the display name from Names.of for the kind and id,
     * then extra verbatim, all colored TITLE. The feat builder passes its selection here, for
     * example " (" + name + ")"; the others pass "". Every builder except ability starts here, so
     * the title is always element 0.
     */
    private static MutableLine start(final String kind, final String id, final String extra) {
        final MutableLine lines = new MutableLine();
        lines.add(Component.m_237119_()
                .m_7220_(Names.of(kind, id))
                .m_130946_(extra)
                .m_130940_(TITLE));
        return lines;
    }

    /** Prose from the language file, named for the id, added only when the key exists. */
    private static void describe(final MutableLine lines, final String kind, final String id) {
        final String key = descriptionKey(kind, id);
        if (I18n.m_118936_(key)) {
            lines.add(Component.m_237115_(key));
        }
    }

    /**
     * Builds the language key for an id's prose. For example, kind "feat" with id "mymod:dodge"
     * gives "pathcraft.feat.mymod.dodge.desc", and a bare "dodge" gets the namespace "pathcraft",
     * giving "pathcraft.feat.pathcraft.dodge.desc". Only the first colon splits the id, so any
     * later colons stay in the path. The powers helper also uses this for feature labels.
     */
    static String descriptionKey(final String kind, final String id) {
        final String namespace = id.contains(":") ? id.substring(0, id.indexOf(':')) : "pathcraft";
        final String path = id.contains(":") ? id.substring(id.indexOf(':') + 1) : id;
        return "pathcraft." + kind + "." + namespace + "." + path + ".desc";
    }

    /**
     * A literal, untranslated text line in the FACT color.
     */
    private static Component fact(final String text) {
        return Component.m_237113_(text).m_130940_(FACT);
    }

    /**
     * A named list type for the lines being built; it adds nothing to ArrayList. The
     * serialVersionUID is there because ArrayList is Serializable.
     */
    private static final class MutableLine extends ArrayList<Component> {
        private static final long serialVersionUID = 1L;
    }

    // --- deity ------------------------------------------------------------------

    static List<Component> deity(final String id) {
        // The title and the language-file lines are added before the null check, so a deity with
        // no definition still shows whatever the language file has for it.
        final DeityDef deity = PathCraftData.characters().deity(id).orElse(null);
        final MutableLine lines = start("deity", id, "");
        // Every colon becomes a dot, so "mymod:sun" gives "pathcraft.deity.mymod.sun". Unlike
        // descriptionKey, a bare id gets no "pathcraft" namespace inserted, so the title, tenet
        // and anathema keys follow a different pattern from the description key.
        final String base = "pathcraft.deity." + id.replace(':', '.');
        if (I18n.m_118936_(base + ".title")) {
            // The deity's title, when the language file has one.
            lines.add(Component.m_237115_(base + ".title")
                    .m_130944_(ChatFormatting.ITALIC, ChatFormatting.GRAY));
        }
        describe(lines, "deity", id);
        if (deity == null) {
            return lines;
        }
        // Domains and the weapon group go through Names.plain, while portfolio entries on the next
        // line are joined exactly as stored.
        lines.add(fact("Domains: " + String.join(", ",
                deity.domains().stream().map(Names::plain).toList())
                + ".  Favored weapon: " + Names.plain(deity.favoredWeaponGroup()) + "."));
        lines.add(fact("Portfolio: " + String.join(", ", deity.portfolio()) + "."));
        // Each tenet code is a key suffix under base, and its text comes from the language file.
        for (final String tenet : deity.tenets()) {
            lines.add(Component.m_237119_()
                    .m_7220_(Component.m_237113_("Tenet: ").m_130940_(FACT))
                    .m_7220_(Component.m_237115_(base + ".tenet." + tenet)));
        }
        // Each anathema always gets the trailing red component, but that component is the empty
        // string unless violations has the anathema as a key.
        for (final String anathema : deity.anathema()) {
            lines.add(Component.m_237119_()
                    .m_7220_(Component.m_237113_("Anathema: ").m_130940_(FACT))
                    .m_7220_(Component.m_237115_(base + ".anathema." + anathema))
                    .m_7220_(Component.m_237113_(deity.violations().containsKey(anathema) ? "  (a paladin who does this falls)" : "")
                            .m_130940_(ChatFormatting.DARK_RED)));
        }
        // This closing explanation is added for every deity that has a definition, whether or not
        // it has any tenets or anathema.
        lines.add(fact("For a cleric, tenets and anathema are guidance. A paladin of this deity falls, and loses the powers of the class until atoned for, if they do what is marked."));
        return lines;
    }

    // --- domain and school --------------------------------------------------------

    static List<Component> domain(final String id) {
        final MutableLine lines = start("domain", id, "");
        describe(lines, "domain", id);
        return lines;
    }

    static List<Component> school(final String id) {
        final MutableLine lines = start("school", id, "");
        describe(lines, "school", id);
        return lines;
    }

    // --- spell ---------------------------------------------------------------------

    static List<Component> spell(final String id) {
        // Unlike most builders, spell returns before describe when there is no definition, so an
        // unknown spell shows only its title.
        final SpellDef spell = PathCraftData.characters().spell(id).orElse(null);
        final MutableLine lines = start("spell", id, "");
        if (spell == null) {
            return lines;
        }
        // The level summary comes first, then the school, and then the description.
        lines.add(fact(levelLine(spell) + "  -  " + Names.plain(spell.school())));
        describe(lines, "spell", id);
        // The switch expression over the casting-time enum has no default, so any constant added
        // to the enum needs a case here before this compiles.
        final String time = switch (spell.castingTime()) {
            case INSTANT -> "instant";
            case STANDARD -> "1 second";
            case FULL_ROUND -> "2.5 seconds";
            case RITUAL -> "a ritual of 10 seconds";
            case LONG_RITUAL -> "a ritual of 30 seconds";
            case GREAT_RITUAL -> "a ritual of 60 seconds";
        };
        lines.add(fact("Cast time: " + time
                + ". Range: " + range(spell.range())
                + ". Target: " + target(spell.target()) + "."));
        // Parts are joined with "; " and then capitalised. A Fortitude save with effect "half"
        // plus spell resistance gives "Fortitude save halves it; spell resistance applies." Any
        // effect other than "half" reads as "negates it". If there is no save and no spell
        // resistance, no line is added.
        final List<String> resist = new ArrayList<>();
        spell.save().ifPresent(s -> resist.add(saveName(s.type()) + " save "
                + (s.effect().equals("half") ? "halves it" : "negates it")));
        if (spell.spellResistance()) {
            resist.add("spell resistance applies");
        }
        if (!resist.isEmpty()) {
            lines.add(fact(capitalise(String.join("; ", resist)) + "."));
        }
        return lines;
    }

    /**
     * Summarises the class-to-level map. An empty map means the spell comes from a class or domain
     * power.
     */
    private static String levelLine(final SpellDef spell) {
        if (spell.levels().isEmpty()) {
            return "A power of a class or a domain, not a spell you prepare";
        }
        // One level shared by every class is said once; otherwise each class is listed with its level.
        final List<String> classes = spell.levels().keySet().stream().sorted().map(Names::plain).toList();
        final long distinct = spell.levels().values().stream().distinct().count();
        // This takes whichever value the iterator yields first. That is sound because it is only
        // used when every value is equal.
        final int first = spell.levels().values().iterator().next();
        // For example, two classes both at 0 give "Cantrip (" + both names + ")", and both at 3
        // give "Level 3 (...)". The class names are sorted by id before Names.plain renders them.
        if (distinct == 1) {
            return (first == 0 ? "Cantrip" : "Level " + first) + " (" + String.join(", ", classes) + ")";
        }
        final List<String> each = new ArrayList<>();
        // Mixed levels are sorted by level, then by class id, giving for example cleric 2 before
        // wizard 3, and each is rendered as name and level.
        spell.levels().entrySet().stream()
                .sorted(Map.Entry.<String, Integer>comparingByValue()
                        .thenComparing(Map.Entry.comparingByKey()))
                .forEach(e -> each.add(Names.plain(e.getKey()) + " " + e.getValue()));
        return String.join(", ", each);
    }

    /**
     * Known target codes get an article; any other code is shown as stored.
     */
    private static String target(final String target) {
        return switch (target) {
            case "creature" -> "one creature";
            case "allies" -> "allies";
            case "block" -> "a block";
            case "item" -> "an item";
            case "area" -> "an area";
            case "line" -> "a line";
            default -> target;
        };
    }

    /**
     * "self" and "touch" have fixed wording. Any other range is converted by
     * SpellTargeting.rangeBlocks with 1 as its second argument and rounded to the nearest whole
     * block, so a value of 12.6 would show "about 13 blocks".
     */
    private static String range(final String range) {
        return switch (range) {
            case "self" -> "yourself";
            case "touch" -> "touch (3 blocks)";
            default -> {
                try {
                    yield range + " (about "
                            + Math.round(SpellTargeting.rangeBlocks(range, 1))
                            + " blocks, more as you level)";
                } catch (final NumberFormatException e) {
                    // A range that can't be turned into blocks is shown as written.
                    yield range;
                }
            }
        };
    }

    /**
     * Only "fort" and "ref" are matched; every other code, including an unknown one, reads as
     * Will.
     */
    private static String saveName(final String type) {
        return switch (type) {
            case "fort" -> "Fortitude";
            case "ref" -> "Reflex";
            default -> "Will";
        };
    }

    // --- feat -------------------------------------------------------------------------

    static List<Component> feat(final String id, @Nullable final String selection) {
        // The chosen selection, when given, is added to the title in parentheses. The description
        // is added before the null check, so an unknown feat still shows its prose.
        final FeatDef feat = PathCraftData.characters().feat(id).orElse(null);
        final MutableLine lines = start("feat", id, selection == null ? "" : " (" + Names.plain(selection) + ")");
        describe(lines, "feat", id);
        if (feat == null) {
            return lines;
        }
        // Only "skill", "school" and "potion" are matched; any other non-null selection code reads
        // as a weapon group.
        if (feat.selection() != null) {
            final String kind = switch (feat.selection()) {
                case "skill" -> "a skill";
                case "school" -> "a school of magic";
                case "potion" -> "a kind of potion";
                default -> "a weapon group";
            };
            lines.add(fact("You choose " + kind + " when you take it."));
        }
        // Prerequisites are listed in the definition's order, and an empty list reads "nothing".
        // Categories are sorted alphabetically so the Kind text does not depend on the order of
        // the stored set.
        final List<String> needs = new ArrayList<>();
        for (final FeatDef.Prerequisite p : feat.prerequisites()) {
            needs.add(need(p));
        }
        lines.add(fact("Needs: " + (needs.isEmpty() ? "nothing" : String.join(", ", needs))
                + ".  Kind: " + String.join(", ", feat.categories().stream().sorted().toList()) + "."));
        if (feat.teamwork()) {
            lines.add(fact("A teamwork feat: it works while a partner who has it too is near. In a group that is a party member; alone, a tamed pet counts."));
        }
        return lines;
    }

    /**
     * The instanceof checks run in order and the first match wins. An ability minimum uses the
     * enum constant's name, for example "STR 13". Any prerequisite type not matched here falls
     * through to the spellcasting text.
     */
    private static String need(final FeatDef.Prerequisite p) {
        if (p instanceof FeatDef.Prerequisite.AbilityMin a) {
            return a.ability().name() + " " + a.min();
        }
        if (p instanceof FeatDef.Prerequisite.BabMin b) {
            return "base attack +" + b.min();
        }
        if (p instanceof FeatDef.Prerequisite.LevelMin l) {
            return "level " + l.min();
        }
        if (p instanceof FeatDef.Prerequisite.SkillRanks s) {
            return s.ranks() + " ranks in " + Names.plain(s.skill());
        }
        if (p instanceof FeatDef.Prerequisite.HasFeat h) {
            return Names.plain(h.feat());
        }
        if (p instanceof FeatDef.Prerequisite.ArmorProficiency a) {
            return a.armor() + " armor training";
        }
        if (p instanceof FeatDef.Prerequisite.HasFeature h) {
            // No feature key means any feature of the type, so the type is named.
            return Names.plain(h.key().isEmpty() ? h.type() : h.value());
        }
        return "the ability to cast spells";
    }

    // --- skill -------------------------------------------------------------------------

    static List<Component> skill(final String id) {
        // The description comes before the null check, so an unknown skill shows its title and
        // prose only.
        final SkillDef skill = PathCraftData.characters().skill(id).orElse(null);
        final MutableLine lines = start("skill", id, "");
        describe(lines, "skill", id);
        if (skill == null) {
            return lines;
        }
        final String kind = skill.background()
                ? "A trade: it is trained with trade ranks, and it is a class skill for everyone."
                : "An adventuring skill.";
        // The armor note is added to the same line only when the skill has an armor check penalty.
        lines.add(fact(kind + " Uses " + abilityName(skill.ability()) + "."
                + (skill.armorCheckPenalty() ? " Armor penalizes it." : "")));
        return lines;
    }

    /**
     * An exhaustive switch over Ability, so a new constant needs a case here.
     */
    private static String abilityName(final Ability ability) {
        return switch (ability) {
            case STR -> "Strength";
            case DEX -> "Dexterity";
            case CON -> "Constitution";
            case INT -> "Intelligence";
            case WIS -> "Wisdom";
            case CHA -> "Charisma";
        };
    }

    // --- feature -------------------------------------------------------------------------

    static List<Component> feature(final FeatureSpec spec, @Nullable final CompiledCharacter c) {
        // The feature's label serves as its id for both the title and the description key.
        final String label = spec.label();
        final MutableLine lines = start("feature", label, "");
        describe(lines, "feature", label);
        if (c != null) {
            // The character's current value, for features that have one.
            switch (label) {
                case "pathcraft:sneak_attack" -> {
                    // Adds up the "dice" value of every sneak-attack feature the character has,
                    // counting 1 for a feature without that parameter. For example, features with
                    // dice 2 and dice 3 give "5d6".
                    final int dice = c.featuresOfType("pathcraft:sneak_attack")
                            .mapToInt(f -> f.integer("dice", 1)).sum();
                    lines.add(fact("Now: " + dice + "d6 extra damage on a sneak attack."));
                }
                // The Reflex bonus against the "trap" tag is taken from SaveBonuses and rounded
                // for display.
                case "pathcraft:trap_sense" -> lines.add(fact(
                        "Now: +" + Math.round(SaveBonuses
                                .against(c, "ref", Set.of("trap")))
                                + " to Reflex saves against traps."));
                // Features with any other label get no current-value line.
                default -> { }
            }
        }
        return lines;
    }

    /** Whether a feature is shown in a class's list of gains; toggles, hit point bonuses and speed are not. */
    static boolean listed(final FeatureSpec spec) {
        // clazz applies this filter when it builds its Gains list.
        return !spec.is("pathcraft:toggle") && !spec.is("pathcraft:hp_bonus")
                && !spec.is("pathcraft:speed");
    }

    // --- talent -------------------------------------------------------------------------

    static List<Component> talent(final String id) {
        // The lines are built in this order: title, description, granted domains with their
        // spells, class powers, and then the summary line with needs.
        final TalentDef talent = PathCraftData.characters().talent(id).orElse(null);
        final MutableLine lines = start("talent", id, "");
        describe(lines, "talent", id);
        if (talent == null) {
            return lines;
        }
        // Domains the talent grants, with their spells.
        for (final FeatureSpec f : talent.features()) {
            // Only grant_domain features that carry a "domain" string add anything; one without it
            // is skipped.
            if (f.is("pathcraft:grant_domain")) {
                f.string("domain").ifPresent(domain -> domainGifts(lines, domain));
            }
        }
        powers(lines, talent);
        final List<String> needs = new ArrayList<>();
        // A minimum class level of 1 or less is not listed as a need.
        if (talent.minClassLevel() > 1) {
            needs.add("level " + talent.minClassLevel());
        }
        talent.requires().forEach(r -> needs.add("the talent " + Names.plain(r)));
        // The talent list code has its underscores turned into spaces and is capitalised, so "a_b"
        // reads "A b"; the category is shown as stored.
        lines.add(fact(capitalise(talent.list().replace('_', ' ')) + " talent ("
                + talent.category() + "). Needs: "
                + (needs.isEmpty() ? "nothing" : String.join(", ", needs)) + "."));
        return lines;
    }

    /** The class powers a talent grants, each with the class levels it comes at. */
    private static void powers(final MutableLine lines, final TalentDef talent) {
        // Only features whose params have both "class" and "label" are counted. Levels are grouped
        // by label, and the LinkedHashMap keeps labels in the order they first appear. A label
        // granted at 3 and again at 7 gives one line, "Level 3, 7 - Name", and a missing
        // min_class_level counts as 1.
        final Map<String, List<Integer>> levels = new LinkedHashMap<>();
        for (final FeatureSpec f : talent.features()) {
            if (f.params().has("class") && f.params().has("label")) {
                levels.computeIfAbsent(f.params().get("label").getAsString(),
                        k -> new ArrayList<>())
                        .add(f.integer("min_class_level", 1));
            }
        }
        levels.forEach((label, at) -> {
            final String key = descriptionKey("feature", label);
            // The localized description follows a colon only when its key exists; otherwise the
            // line ends at the name.
            final String what = I18n.m_118936_(key)
                    ? ": " + I18n.m_118938_(key)
                    : "";
            lines.add(fact("Level " + at.stream().map(String::valueOf)
                    .collect(Collectors.joining(", "))
                    + " - " + Names.of("feature", label).getString() + what));
        });
    }

    /** The domain's description and its spells, by spell level. */
    private static void domainGifts(final MutableLine lines, final String domainId) {
        // The domain's description is added even when the domain has no definition. The TreeMap
        // orders spells by their level key, spells with no definition are skipped, and if none
        // remain no spell line is added.
        describe(lines, "domain", domainId);
        PathCraftData.characters().domain(domainId).ifPresent(domain -> {
            final List<String> spells = new ArrayList<>();
            new TreeMap<>(domain.spells()).forEach((level, spellId) -> {
                if (PathCraftData.characters().spell(spellId).isPresent()) {
                    spells.add(Names.spell(spellId) + " (" + level + ")");
                }
            });
            if (!spells.isEmpty()) {
                lines.add(fact("Domain spells, as a cleric's (spell level): "
                        + String.join(", ", spells) + "."));
            }
        });
    }

    // --- stat ----------------------------------------------------------------------------

    static List<Component> ability(final Ability ability) {
        // No title line is added here; the only line is the translation key built from the
        // lowercased constant, for example STR gives "pathcraft.ability.str.desc". It is added
        // without checking that the key exists.
        final MutableLine lines = new MutableLine();
        lines.add(Component.m_237115_("pathcraft.ability." + ability.name().toLowerCase(Locale.ROOT) + ".desc"));
        return lines;
    }

    // --- race and class ---------------------------------------------------------------------

    static List<Component> race(final String id) {
        // The same lines are returned whether or not the race is found; nothing beyond the title
        // and description is added.
        final RaceDef race = PathCraftData.characters().race(id).orElse(null);
        final MutableLine lines = start("race", id, "");
        describe(lines, "race", id);
        if (race == null) {
            return lines;
        }
        return lines;
    }

    static List<Component> clazz(final String id) {
        final ClassDef c = PathCraftData.characters().clazz(id).orElse(null);
        final MutableLine lines = start("class", id, "");
        describe(lines, "class", id);
        if (c == null) {
            return lines;
        }
        // The hit die's constant name loses its "D", so D8 shows "d8". The attack progression's
        // name is lowercased with underscores turned into spaces, so A_B reads "a b". Locale.ROOT
        // keeps the formatting independent of the player's locale.
        lines.add(fact(String.format(Locale.ROOT,
                "Hit die d%s, %s attack, %d skill ranks a level.",
                c.hitDie().name().replace("D", ""), c.bab().name().toLowerCase(Locale.ROOT)
                        .replace('_', ' '), c.skillRanksPerLevel())));
        // Each listed feature with the first class level that grants it.
        final Map<String, Integer> first = new LinkedHashMap<>();
        // Levels are walked in ascending order through the TreeMap, and putIfAbsent keeps only the
        // first level at which each name appears. Features are keyed by display name, so two
        // labels that show the same name merge into one entry. The LinkedHashMap keeps the order
        // in which names are first granted.
        new TreeMap<>(c.levels()).forEach((level, features) ->
                features.stream().filter(Info::listed).forEach(f ->
                        first.putIfAbsent(Names.of("feature", f.label()).getString(), level)));
        if (!first.isEmpty()) {
            final List<String> gains = new ArrayList<>();
            first.forEach((name, level) -> gains.add(name + " (" + level + ")"));
            lines.add(fact("Gains: " + String.join(", ", gains) + "."));
        }
        return lines;
    }

    /**
     * Only the first character is uppercased, and an empty string is returned unchanged.
     */
    private static String capitalise(final String text) {
        return text.isEmpty() ? text : text.substring(0, 1).toUpperCase(Locale.ROOT) + text.substring(1);
    }

    /**
     * Only static methods are provided, so no instance is made.
     */
    private Info() {
    }
}
