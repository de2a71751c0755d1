/*
 * Builds the character screen as six tabbed pages, drawn into the page list it inherits from
 * PageScreen. layout() adds one button per Tab and a done button. build() reads the local player,
 * its PlayerCharacter and its compiled character, then fills the page for the current tab. Pages
 * show state and offer choices: changes are sent through Actions.send with a CharacterActions
 * action and an optional CompoundTag payload, or handed to other screens for creation, faith,
 * school, preparation and per-level choices. A tab click sets tab and calls rebuild(), and
 * expandedSkill keeps the open skills row across rebuilds.
 */
package co.elberio.PathCraft.client;

import co.elberio.PathCraft.character.CharacterActions;
import co.elberio.PathCraft.character.CharacterEvents;
import co.elberio.PathCraft.character.CharacterProgress;
import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.character.PlayerCharacter;
import co.elberio.PathCraft.character.PlayerNames;
import co.elberio.PathCraft.config.PathCraftConfig;
import co.elberio.PathCraft.data.PathCraftData;
import co.elberio.PathCraft.model.CharacterRules;
import co.elberio.PathCraft.model.CharacterSheet;
import co.elberio.PathCraft.model.ClassDef;
import co.elberio.PathCraft.model.CompiledCharacter;
import co.elberio.PathCraft.model.FeatureSpec;
import co.elberio.PathCraft.model.LevelPlanner;
import co.elberio.PathCraft.model.PreparedSpell;
import co.elberio.PathCraft.model.SkillDef;
import co.elberio.PathCraft.model.SkillRates;
import co.elberio.PathCraft.model.SpellRules;
import co.elberio.PathCraft.network.SyncPartyPacket;
import co.elberio.PathCraft.rules.Abilities;
import co.elberio.PathCraft.rules.Experience;
import co.elberio.PathCraft.rules.StatBlock;
import co.elberio.PathCraft.spell.SpellService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Player;

/** The character screen — the player's own sheet, pages and things to do. */
final class CharacterScreen extends PageScreen {

    /**
     * Declaration order matters: it sets the left-to-right order of the tab buttons and which tab
     * each debugTab index selects.
     */
    private enum Tab { SHEET, SKILLS, FEATS, SPELLS, LEVELS, PARTY }

    /**
     * Current page; each new screen starts on the sheet.
     */
    private Tab tab = Tab.SHEET;
    /** The skill whose details are open on the skills page. */
    private String expandedSkill;

    CharacterScreen() {
        super(Component.m_237115_("pathcraft.screen.character"));
    }

    /** Open one tab directly. */
    void debugTab(int index) {
        // index must lie from 0 to 5, the six tabs in declaration order; any other value makes
        // values()[index] throw ArrayIndexOutOfBoundsException.
        this.tab = Tab.values()[index];
        if (tab == Tab.SKILLS) {
            // Opening the skills tab this way expands the skill with the alphabetically first id,
            // or none when no skills are loaded.
            this.expandedSkill = PathCraftData.characters().skills().stream()
                    .map(SkillDef::id).sorted().findFirst().orElse(null);
        }
        // Redraws the page so the chosen tab shows at once.
        rebuild();
    }

    @Override
    protected void layout() {
        // Each tab gets an equal share of the content width by integer division. With a width of
        // 300 each share is 50 and each button 48 wide, leaving a 2-pixel gap; any remainder stays
        // empty at the right.
        int tw = contentWidth / Tab.values().length;
        int x = left;
        for (Tab t : Tab.values()) {
            // Each lambda captures its own loop value t, so a click selects that tab and rebuilds
            // the page.
            m_142416_(Button.m_253074_(
                    Component.m_237115_("pathcraft.tab." + t.name().toLowerCase(Locale.ROOT)),
                    b -> { tab = t; rebuild(); })
                    .m_252987_(x, 24, tw - 2, 14).m_253136_());
            x += tw;
        }
        // The done button is 100 wide and starts 50 left of half the screen width, so it sits
        // centered, 24 above the bottom edge.
        m_142416_(Button.m_253074_(CommonComponents.f_130655_, b -> m_7379_())
                .m_252987_(f_96543_ / 2 - 50, f_96544_ - 24, 100, 18).m_253136_());
    }

    @Override
    protected void build() {
        // The page is built from the local client player; when there is none, nothing is added.
        Player player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;
        PlayerCharacter pc = CharacterEvents.of(player);
        // Without a sheet no tab has anything to show, so every tab offers only the way to the
        // creation screen.
        if (!pc.hasSheet()) {
            page.text(Component.m_237115_("pathcraft.screen.no_character"));
            page.choice(Component.m_237115_("pathcraft.screen.create"), false,
                    () -> Minecraft.m_91087_().m_91152_(new CreationScreen()), null);
            return;
        }
        // The compiled character is fetched once per build and passed to the tabs that show
        // derived values.
        CompiledCharacter c = CharacterService.compiled(player);
        switch (tab) {
            case SHEET -> sheet(player, pc, c);
            case SKILLS -> skills(c);
            case FEATS -> feats(pc);
            case SPELLS -> spells(player, pc);
            case LEVELS -> levels(player, pc);
            case PARTY -> party(player);
        }
    }

    // ── sheet ────────────────────────────────────────────────────────────────

    private void sheet(Player player, PlayerCharacter pc, CompiledCharacter c) {
        // core() supplies the ability scores and combat numbers shown further down.
        StatBlock s = c.core();
        page.heading(Component.m_237113_(PlayerNames.of(player) + ": "
                + CharacterService.describe(c)));

        int level = pc.characterLevel();
        // Math.max keeps the remaining XP from going negative when the XP already passes the next
        // threshold, for example while levels are still pending. From the level cap on, only the
        // total is shown.
        long next = Experience.xpForLevel(level + 1);
        // For example, with 5,200 XP and a next threshold of 5,000 the line reads "5,200 XP, 0 to
        // level N" instead of a negative number. %,d groups thousands with commas under
        // Locale.ROOT.
        page.text(Component.m_237113_(level >= CharacterRules.LEVEL_CAP
                ? String.format(Locale.ROOT, "%,d XP", pc.xp())
                : String.format(Locale.ROOT, "%,d XP, %,d to level %d",
                        pc.xp(), Math.max(0L, next - pc.xp()), level + 1)));

        // Faith and arcane data are optional parts of the sheet, so both are read null-safely and
        // their lines appear only when set.
        CharacterSheet.Faith faith = pc.sheet() == null ? null : pc.sheet().faith();
        if (faith != null) {
            MutableComponent domains = Component.m_237119_();
            for (int i = 0; i < faith.domains().size(); i++) {
                // The first domain gets an empty prefix and later ones a comma, so domains [a, b]
                // render as "a, b".
                domains.m_7220_(i == 0 ? Component.m_237119_() : Component.m_237113_(", "))
                        .m_7220_(Names.of("domain", faith.domains().get(i)));
            }
            // Followers of a philosophy show a fixed label in place of a deity name.
            Component who = faith.philosophy()
                    ? Component.m_237115_("pathcraft.screen.philosophy")
                    : Names.of("deity", faith.deity());
            // The hover detail shows the first domain for a philosophy, which has no deity to
            // describe, and the deity's info otherwise.
            page.text(faith.domains().isEmpty()
                            ? Component.m_237110_("pathcraft.screen.faith_only", who)
                            : Component.m_237110_("pathcraft.screen.faith", who, domains))
                    .detail(faith.philosophy()
                            ? Info.domain(faith.domains().isEmpty() ? "" : faith.domains().get(0))
                            : Info.deity(faith.deity()));
        }
        // This prompt is independent of the faith line above and appears whenever CharacterRules
        // reports the choice as still owed; the levels tab offers the same prompt.
        if (pc.sheet() != null
                && CharacterRules.needsFaith(pc.sheet(), PathCraftData.characters())) {
            page.choice(Component.m_237115_("pathcraft.screen.faith_choose"), false,
                    () -> Minecraft.m_91087_().m_91152_(new FaithScreen()), null);
        }

        CharacterSheet.Arcane arcane = pc.sheet() == null ? null : pc.sheet().arcane();
        if (arcane != null) {
            // With no opposition school the second argument is a fixed "none" text.
            page.text(Component.m_237110_("pathcraft.screen.school",
                    CreationScreen.schoolName(arcane.school()),
                    arcane.hasOpposition()
                            ? Names.of("school", arcane.opposition())
                            : Component.m_237115_("pathcraft.screen.opposition_none")))
                    .detail(Info.school(arcane.school()));
        }
        if (pc.sheet() != null
                && CharacterRules.needsSchool(pc.sheet(), PathCraftData.characters())) {
            page.choice(Component.m_237115_("pathcraft.screen.school_choose"), false,
                    () -> Minecraft.m_91087_().m_91152_(new SchoolScreen()), null);
        }

        // Levels earned by XP but not yet taken; the button carries their count and sends
        // TAKE_LEVELS.
        int pending = CharacterProgress.pendingLevels(pc);
        if (pending > 0) {
            page.choice(Component.m_237110_("pathcraft.screen.take_levels", pending), false,
                    () -> Actions.send(CharacterActions.Action.TAKE_LEVELS), null);
        }

        page.blank().heading(Component.m_237115_("pathcraft.screen.abilities"));
        // Ability scores appear in two rows of three, each formatted by ability().
        page.text(Component.m_237113_(
                ability("STR", s.strength()) + "    " + ability("DEX", s.dexterity()) + "    "
                        + ability("CON", s.constitution())));
        page.text(Component.m_237113_(
                ability("INT", s.intelligence()) + "    " + ability("WIS", s.wisdom()) + "    "
                        + ability("CHA", s.charisma())));

        page.blank().heading(Component.m_237115_("pathcraft.screen.combat"));
        // The speed multiplier is printed as a whole percentage, so 1.1 reads "Speed 110%".
        page.text(Component.m_237113_(String.format(Locale.ROOT,
                "Health %s    Speed %.0f%%    Base attack +%d",
                trim(s.maxHealth()), c.speedMultiplier() * 100.0, s.bab())));
        // A plus is added only for zero or positive attack values, because trim() already prints
        // the minus of a negative one: 2.0 shows "+2" and -1.5 shows "-1.50".
        page.text(Component.m_237113_(String.format(Locale.ROOT,
                "Melee %s%s    Ranged %s%s    Maneuver bonus %s    Maneuver defense %s",
                s.meleeAttack() < 0 ? "" : "+", trim(s.meleeAttack()), s.rangedAttack() < 0 ? "" : "+",
                trim(s.rangedAttack()), trim(s.cmb()), trim(s.cmd()))));
        // %+d always prints the sign of the saving throws, for example +3 or -1.
        page.text(Component.m_237113_(String.format(Locale.ROOT,
                "Armor class %s    Fortitude %+d    Reflex %+d    Will %+d",
                trim(s.ac()), s.fortitude(), s.reflex(), s.will())));

        page.blank().heading(Component.m_237115_("pathcraft.screen.training"));
        // Sorting keeps the list order independent of how the proficiency collection iterates.
        page.text(Component.m_237113_("Weapons: "
                + String.join(", ", c.weaponProficiencies().stream()
                        .sorted().map(Names::plain).toList())));
        // Armor falls back to "none" when empty, and shields are appended as a separate flag, so
        // no armor with shields reads "none, shields".
        page.text(Component.m_237113_("Armor: "
                + (c.armorProficiencies().isEmpty()
                        ? "none"
                        : String.join(", ", c.armorProficiencies().stream().sorted().toList()))
                + (c.shieldProficiency() ? ", shields" : "")));

        page.blank().heading(Component.m_237115_("pathcraft.screen.features"));
        page.dim(Component.m_237115_("pathcraft.screen.features_hint"));
        features(c);
    }

    /** Race and class features grouped by source, then feats, talents and the features
     *  granted by skills. */
    private void features(CompiledCharacter c) {
        // source -> label -> first feature; class features also record the level first granted
        Map<String, Map<String, CompiledCharacter.ActiveFeature>> groups = new LinkedHashMap<>();
        // Keyed by group and label joined with "|"; holds the level from the first class feature
        // seen under that label.
        Map<String, Integer> firstLevel = new LinkedHashMap<>();
        List<CompiledCharacter.ActiveFeature> others = new ArrayList<>();
        // Sources are colon-separated. Race and skill sources carry a namespace and id in parts 1
        // and 2, and class sources add the granting level in part 3. Sources of any other kind are
        // skipped in this loop.
        for (CompiledCharacter.ActiveFeature f : c.features()) {
            // Features that Info.listed rejects are left out of the race, class and skill lists.
            if (!Info.listed(f.spec())) continue;
            String[] parts = f.source().split(":");
            if (parts[0].equals("race") || parts[0].equals("class")) {
                String group = parts[0].equals("race")
                        ? Names.plain(parts[1] + ":" + parts[2])
                        : Names.plain(parts[1] + ":" + parts[2]);
                String key = f.spec().label();
                // putIfAbsent keeps only the first feature per label in each group, so a label
                // granted at several class levels is listed once. LinkedHashMap keeps groups and
                // labels in first-seen order.
                groups.computeIfAbsent(group, k -> new LinkedHashMap<>()).putIfAbsent(key, f);
                if (parts[0].equals("class")) {
                    // A source "class:x:y:3" stores 3 under "<group>|<label>" unless an earlier
                    // class feature already set it; a non-numeric fourth part makes parseInt throw
                    // NumberFormatException.
                    firstLevel.putIfAbsent(group + "|" + key, Integer.parseInt(parts[3]));
                }
            } else if (parts[0].equals("skill")) {
                // Skill features are held back and listed after feats and talents.
                others.add(f);
            }
        }
        groups.forEach((groupName, features) -> {
            page.text(Component.m_237113_(groupName));
            features.forEach((label, active) -> {
                // Race features have no entry in firstLevel, so they get no level suffix.
                Integer level = firstLevel.get(groupName + "|" + label);
                page.text(Component.m_237113_("   ")
                                .m_7220_(Names.of("feature", label))
                                .m_130946_(level == null ? "" : " (level " + level + ")"))
                        .detail(Info.feature(active.spec(), c));
            });
        });
        List<String> picked = new ArrayList<>();
        // Feats come from the compiled feat picks, not from feature sources, each with its
        // optional selection in parentheses.
        for (CharacterSheet.FeatPick pick : c.feats()) {
            page.text(Component.m_237113_("Feat: " + Names.plain(pick.featId())
                            + (pick.selection() == null ? "" : " (" + Names.plain(pick.selection()) + ")")))
                    .detail(Info.feat(pick.featId(), pick.selection()));
        }
        for (CompiledCharacter.ActiveFeature f : c.features()) {
            // One talent can grant several features with the same source; picked.add returns false
            // for a source already seen, so each talent is printed once.
            if (!f.source().startsWith("talent:") || !picked.add(f.source())) continue;
            String id = f.source().substring("talent:".length());
            page.text(Component.m_237113_("Talent: ").m_7220_(TalentList.name(id))).detail(Info.talent(id));
        }
        for (CompiledCharacter.ActiveFeature f : others) {
            String[] parts = f.source().split(":");
            // Skill features are prefixed with the readable skill name built from the namespace
            // and id parts of their source.
            page.text(Component.m_237113_(Names.plain(parts[1] + ":" + parts[2]) + ": ")
                    .m_7220_(Names.of("feature", f.spec().label())))
                    .detail(Info.feature(f.spec(), c));
        }
    }

    private static String ability(String name, int score) {
        // When Abilities.modifier returns 2 for a score of 14 this gives "STR 14 (+2)"; %+d always
        // shows the modifier's sign.
        return String.format(Locale.ROOT, "%s %d (%+d)", name, score, Abilities.modifier(score));
    }

    /** Readable name of a feature source. */
    private static String sourceName(String source) {
        String[] parts = source.split(":");
        return switch (parts[0]) {
            case "race", "feat", "skill" -> Names.plain(parts[1] + ":" + parts[2]);
            case "class" -> Names.plain(parts[1] + ":" + parts[2]) + " " + parts[3];
            default -> source;
        };
    }

    private static String trim(double v) {
        // Whole values print as integers and others with two decimals: 12.0 gives "12", 12.5 gives
        // "12.50".
        return v == Math.rint(v) ? Long.toString((long) v) : String.format(Locale.ROOT, "%.2f", v);
    }

    // ── skills ───────────────────────────────────────────────────────────────

    private void skills(CompiledCharacter c) {
        page.dim(Component.m_237115_("pathcraft.screen.pivot"));
        List<SkillDef> skills = new ArrayList<>(PathCraftData.characters().skills());
        // False sorts before true, so adventuring skills come before trade (background) skills,
        // and each group is ordered by id.
        skills.sort(Comparator.comparing(SkillDef::background).thenComparing(SkillDef::id));
        for (SkillDef skill : skills) {
            // A skill with no compiled result shows a bonus of 0 and 0 ranks.
            CompiledCharacter.SkillResult r = c.skills().get(skill.id());
            double bonus = r == null ? 0 : r.bonus();
            int ranks = r == null ? 0 : r.ranks();
            boolean open = skill.id().equals(expandedSkill);
            // The leading + or - marks a collapsed or expanded row. %+.0f rounds the bonus to a
            // signed whole number, and trade skills show "trade" instead of their ability's name.
            // A click sets expandedSkill to this skill, or clears it when already open, so at most
            // one skill is expanded.
            page.choice(Component.m_237113_(String.format(Locale.ROOT, "%s%s: %+.0f (%d rank%s, %s)",
                            open ? "- " : "+ ", Names.plain(skill.id()), bonus, ranks,
                            ranks == 1 ? "" : "s",
                            skill.background() ? "trade" : skill.ability().name())),
                    open, () -> expandedSkill = open ? null : skill.id(), null)
                    .detail(Info.skill(skill.id()));
            // Only the expanded skill lists its passives and rank unlocks beneath it.
            if (open) {
                for (FeatureSpec f : skill.passive()) {
                    page.text(Component.m_237113_("     " + describePassive(f, bonus)));
                }
                // Copying unlocks into a TreeMap lists thresholds by ascending rank. A threshold
                // is checked once ranks reach it, so with 4 ranks the 3-rank line shows [x] and
                // the 5-rank line [ ].
                for (Map.Entry<Integer, List<FeatureSpec>> e
                        : new TreeMap<>(skill.unlocks()).entrySet()) {
                    boolean reached = ranks >= e.getKey();
                    page.text(Component.m_237113_("     " + (reached ? "[x] " : "[ ] ")
                            + e.getKey() + " ranks: " + String.join(", ",
                            e.getValue().stream().map(f -> Names.plain(f.type())).toList())));
                }
            }
        }
    }

    private static String describePassive(FeatureSpec f, double bonus) {
        // Known passive types get fixed readable labels; any other type falls back to its plain
        // name.
        String label = switch (f.type()) {
            case "pathcraft:break_speed" -> "Stone and ore break speed";
            case "pathcraft:fall_damage" -> "Fall damage";
            case "pathcraft:detection_range" -> "How far hostile mobs notice you";
            case "pathcraft:villager_prices" -> "Villager prices";
            case "pathcraft:brew_time" -> "Brew time";
            case "pathcraft:anvil_cost" -> "Anvil XP cost";
            case "pathcraft:anvil_repair" -> "Anvil repair";
            default -> Names.plain(f.type());
        };
        // Only passives with a per_point_above parameter scale with the bonus. Their multiplier
        // comes from SkillRates with the configured pivot and is shown to two decimals, for
        // example "x0.85".
        if (f.params().has("per_point_above")) {
            return String.format(Locale.ROOT, "%s: x%.2f", label,
                    SkillRates.multiplier(f, bonus, PathCraftConfig.pivot()));
        }
        return label;
    }

    // ── feats & spells ─────────────────────────────────────────────────────

    private void feats(PlayerCharacter pc) {
        CharacterSheet sheet = pc.sheet();
        page.heading(Component.m_237115_("pathcraft.screen.feats"));
        // The counter assumes one LevelChoice per character level, in order, so the first entry is
        // labelled level 1.
        int level = 1;
        boolean any = false;
        for (CharacterSheet.LevelChoice choice : sheet.levels()) {
            for (CharacterSheet.FeatPick pick : choice.feats()) {
                any = true;
                page.text(Component.m_237113_("Level " + level + ": " + Names.plain(pick.featId())
                        + (pick.selection() == null ? "" : " (" + Names.plain(pick.selection()) + ")")))
                        .detail(Info.feat(pick.featId(), pick.selection()));
            }
            level++;
        }
        // Talents are listed in a second pass with their own counter, so all feats come before all
        // talents.
        int tlevel = 1;
        for (CharacterSheet.LevelChoice choice : sheet.levels()) {
            for (String talent : choice.talents()) {
                any = true;
                page.text(Component.m_237113_("Level " + tlevel + " talent: ").m_7220_(TalentList.name(talent)))
                        .detail(Info.talent(talent));
            }
            tlevel++;
        }
        // Either pass sets any, so the empty message appears only when there are neither feats nor
        // talents.
        if (!any) {
            page.dim(Component.m_237115_("pathcraft.screen.no_feats"));
        }
        page.blank().dim(Component.m_237115_("pathcraft.screen.feats_hint"));
    }

    private void spells(Player player, PlayerCharacter pc) {
        // Each Caster stands for one spellcasting class with its class level; with none, the tab
        // shows only a notice.
        List<SpellService.Caster> casters = SpellService.casters(player);
        if (casters.isEmpty()) {
            page.dim(Component.m_237115_("pathcraft.screen.no_spells"));
            return;
        }
        for (SpellService.Caster caster : casters) {
            // The length of slots sets how many spell levels, starting at cantrips, are listed for
            // a prepared caster.
            int[] slots = SpellService.slots(player, caster);
            // Maps spell ids to the level at which they count as this caster's domain spells; it
            // is used to tag prepared domain spells.
            Map<String, Integer> domain = SpellService.domainSpells(player, caster);
            page.heading(Component.m_237113_(Names.plain(caster.classId()) + " " + caster.classLevel()));

            // Spontaneous casters get their own layout; the else branch handles prepared casters.
            if (caster.casting().spontaneous()) {
                spontaneousSpells(player, pc, caster, slots);
            } else {
                for (int level = 0; level < slots.length; level++) {
                    int spellLevel = level;
                    // Prepared spells are filtered by class and level from the character's whole
                    // prepared list. ready counts the unused ones, so 3 prepared with 1 used reads
                    // "2 of 3 ready".
                    List<PreparedSpell> prepared = pc.prepared().stream()
                            .filter(p -> p.classId().equals(caster.classId()) && p.spellLevel() == spellLevel)
                            .toList();
                    long ready = prepared.stream().filter(p -> !p.used()).count();
                    page.text(Component.m_237113_(level == 0 ? "Cantrips (at will)"
                            : "Level " + level + ": " + ready + " of " + prepared.size() + " ready"));
                    for (PreparedSpell p : prepared) {
                        // Cantrips stay usable after being cast, matching the at-will header.
                        boolean usable = level == 0 || !p.used();
                        // A spell is tagged as a domain spell only when its ref is plain and the
                        // domain map lists it at exactly this level; the -1 default never equals a
                        // spell level.
                        String name = Names.ref(p.ref().encode())
                                + (p.ref().plain()
                                        && domain.getOrDefault(p.spellId(), -1) == spellLevel
                                        ? " (domain)" : "");
                        page.choice(Component.m_237113_("   " + name + (usable ? "" : "  (used)")),
                                false,
                                () -> {
                                    // A used spell's row stays clickable but does nothing. A
                                    // usable one sends CAST with the encoded ref under "spell" and
                                    // closes the screen.
                                    if (usable) {
                                        CompoundTag data = new CompoundTag();
                                        data.m_128359_("spell", p.ref().encode());
                                        Actions.send(CharacterActions.Action.CAST, data);
                                        m_7379_();
                                    }
                                }, null)
                                .detail(Info.spell(p.spellId()));
                    }
                }
                // Preparing is offered only when pc.mayPrepare() allows it; otherwise a hint
                // points to resting.
                if (pc.mayPrepare()) {
                    page.choice(Component.m_237115_("pathcraft.screen.prepare"), false,
                            () -> Minecraft.m_91087_().m_91152_(new PrepareScreen(caster)), null);
                } else {
                    page.dim(Component.m_237115_("pathcraft.screen.prepare_after_rest"));
                }
                // The spellbook is sorted by spell level, then id, and each entry shows its level
                // after the name.
                page.dim(Component.m_237113_("Book: " + String.join(", ",
                        SpellService.book(player, caster).entrySet().stream()
                                .sorted(Map.Entry.<String, Integer>comparingByValue()
                                        .thenComparing(Map.Entry.comparingByKey()))
                                .map(e -> Names.plain(e.getKey()) + " " + e.getValue()).toList())));
                page.blank();
            }
        }
        page.dim(Component.m_237115_("pathcraft.screen.cast_hint"));
    }

    /** Spontaneous casting: known spells per level, cast while slots of that level last;
     *  cantrips at will. */
    private void spontaneousSpells(Player player, PlayerCharacter pc,
                                   SpellService.Caster caster, int[] slots) {
        // Maps each known spell id to its spell level.
        Map<String, Integer> book = SpellService.book(player, caster);
        // Levels run to the higher of the slot table length and the highest known spell level plus
        // one: with 3 slot levels and a known level-4 spell, levels 0 to 4 are visited.
        int highest = Math.max(slots.length, book.values().stream()
                .mapToInt(Integer::intValue).max().orElse(0) + 1);
        for (int level = 0; level < highest; level++) {
            int spellLevel = level;
            List<String> known = book.entrySet().stream()
                    .filter(e -> e.getValue() == spellLevel)
                    .map(Map.Entry::getKey).sorted().toList();
            // Levels beyond the slot table are skipped when nothing is known there. Cantrips and
            // levels inside the slot table are always shown, even with no known spells.
            if (level > 0 && level >= slots.length && known.isEmpty()) continue;
            // Slots are prepared entries flagged open for this class and level; ready counts those
            // not yet used.
            List<PreparedSpell> open = pc.prepared().stream()
                    .filter(p -> p.open() && p.classId().equals(caster.classId())
                            && p.spellLevel() == spellLevel)
                    .toList();
            long ready = open.stream().filter(p -> !p.used()).count();
            page.text(Component.m_237113_(level == 0
                    ? "Cantrips (at will): " + known.size() + " known"
                    : "Level " + level + ": " + ready + " of " + open.size() + " slots ready, "
                            + known.size() + " known"));
            for (String id : known) {
                // Every known spell of a level can be cast while at least one slot of that level
                // is ready; only the spell id goes to the server.
                boolean usable = level == 0 || ready > 0;
                page.choice(Component.m_237113_("   " + Names.spell(id) + (usable ? "" : "  (no slot)")), false,
                        () -> {
                            if (usable) {
                                CompoundTag data = new CompoundTag();
                                data.m_128359_("spell", id);
                                Actions.send(CharacterActions.Action.CAST, data);
                                m_7379_();
                            }
                        }, null)
                        .detail(Info.spell(id));
            }
        }
        // Room for more known spells comes from SpellRules for the caster's class and the spells
        // already known; a class id with no definition yields 0, which hides the line.
        int room = PathCraftData.characters().clazz(caster.classId())
                .map(c -> SpellRules.roomLeft(
                        PathCraftData.characters(), c, caster.classLevel(), book.keySet()))
                .orElse(0);
        if (room > 0) {
            page.text(Component.m_237110_("pathcraft.screen.spontaneous_room", room));
        }
        page.dim(Component.m_237115_("pathcraft.screen.spontaneous_hint"));
        page.blank();
    }

    // ── party ────────────────────────────────────────────────────────────────

    /** Send one party operation. */
    private static void partyAction(String op, UUID player) {
        // The payload always carries the operation name under "op", and the target's UUID only
        // when one is given.
        CompoundTag data = new CompoundTag();
        data.m_128359_("op", op);
        if (player != null) data.m_128362_("player", player);
        Actions.send(CharacterActions.Action.PARTY, data);
    }

    /** Your party: its roster, a pending invitation, the leader's controls, and invites. */
    private void party(Player player) {
        List<SyncPartyPacket.Entry> members = PartyFrames.members();
        UUID leader = PartyFrames.leader();
        String invitedBy = PartyFrames.invitedBy();
        // A leader equal to SyncPartyPacket.NO_LEADER means no party; only inside a party is the
        // leader compared with the player's own UUID.
        boolean inParty = !leader.equals(SyncPartyPacket.NO_LEADER);
        boolean iLead = inParty && leader.equals(player.m_20148_());

        page.heading(Component.m_237115_("pathcraft.screen.party"));

        // A pending invitation is shown with accept and decline whether or not the player is
        // already in a party.
        if (!invitedBy.isEmpty()) {
            page.text(Component.m_237110_("pathcraft.screen.party_invited", invitedBy));
            page.choice(Component.m_237115_("pathcraft.screen.party_accept"), false,
                    () -> partyAction("accept", null), null);
            page.choice(Component.m_237115_("pathcraft.screen.party_decline"), false,
                    () -> partyAction("decline", null), null);
            page.blank();
        }

        if (inParty) {
            // A star after the player's own name marks them as leader.
            page.text(Component.m_237110_("pathcraft.screen.party_you",
                    PlayerNames.of(player), iLead ? " \u2605" : ""));
            for (SyncPartyPacket.Entry e : members) {
                // Members with an empty class id show only their name; the others show name, class
                // and level.
                Component who = e.classId().isEmpty()
                        ? Component.m_237113_(e.name())
                        : Component.m_237110_("pathcraft.party.frame",
                                e.name(), Names.of("class", e.classId()), e.level());
                // Offline members show an offline label in place of health; online health values
                // are rounded to whole numbers.
                Component status = !e.online()
                        ? Component.m_237115_("pathcraft.screen.party_offline")
                        : Component.m_237110_("pathcraft.screen.party_health",
                                String.format(Locale.ROOT, "%.0f", e.health()),
                                String.format(Locale.ROOT, "%.0f", e.maxHealth()));
                Component line = Component.m_237119_()
                        .m_7220_(Component.m_237113_("   ")).m_7220_(who)
                        .m_7220_(Component.m_237113_(e.id().equals(leader) ? " \u2605   " : "   "))
                        .m_7220_(status);
                // The leader can hand over the lead or kick a member; others only see the row.
                page.choice(line, false,
                        () -> { if (iLead) partyAction("lead", e.id()); },
                        () -> { if (iLead) partyAction("kick", e.id()); });
            }
            if (iLead) {
                page.dim(Component.m_237115_("pathcraft.screen.party_leader_hint"));
            }
            page.blank();
            // Leaving is offered to every member, disbanding only to the leader.
            page.choice(Component.m_237115_("pathcraft.screen.party_leave"), false,
                    () -> partyAction("leave", null), null);
            if (iLead) {
                page.choice(Component.m_237115_("pathcraft.screen.party_disband"), false,
                        () -> partyAction("disband", null), null);
            }
            page.blank();
        } else if (invitedBy.isEmpty()) {
            page.text(Component.m_237115_("pathcraft.screen.party_none"));
            page.blank();
        }

        // Players outside a party, or leading one, may invite others.
        if (!inParty || iLead) {
            page.heading(Component.m_237115_("pathcraft.screen.party_invite"));
            // Invite candidates come from the connection's online player list; without a
            // connection the list stays empty and the "nobody" message shows.
            ClientPacketListener conn = Minecraft.m_91087_().m_91403_();
            Set<UUID> inIt = new HashSet<>();
            members.forEach(m -> inIt.add(m.id()));
            boolean any = false;
            if (conn != null) {
                for (PlayerInfo info : conn.m_105142_()) {
                    UUID id = info.m_105312_().getId();
                    // The player and anyone already on the roster are left out; each remaining
                    // player gets a row that sends an invite with their UUID.
                    if (id.equals(player.m_20148_()) || inIt.contains(id)) continue;
                    any = true;
                    page.choice(Component.m_237113_("   " + info.m_105312_().getName()), false,
                            () -> partyAction("invite", id), null);
                }
            }
            if (!any) {
                page.dim(Component.m_237115_("pathcraft.screen.party_nobody"));
            }
        }
    }

    // ── levels & options ────────────────────────────────────────────────────

    private void levels(Player player, PlayerCharacter pc) {
        CharacterSheet sheet = pc.sheet();
        page.heading(Component.m_237115_("pathcraft.screen.levels"));

        // The faith and school prompts repeat here with explanatory hints, so outstanding choices
        // can be made from this tab as well.
        if (CharacterRules.needsFaith(sheet, PathCraftData.characters())) {
            page.choice(Component.m_237115_("pathcraft.screen.faith_choose"), false,
                    () -> Minecraft.m_91087_().m_91152_(new FaithScreen()), null);
            page.dim(Component.m_237115_("pathcraft.screen.faith_choose_hint"));
        }
        if (CharacterRules.needsSchool(sheet, PathCraftData.characters())) {
            page.choice(Component.m_237115_("pathcraft.screen.school_choose"), false,
                    () -> Minecraft.m_91087_().m_91152_(new SchoolScreen()), null);
            page.dim(Component.m_237115_("pathcraft.screen.school_choose_hint"));
        }

        // LevelPlanner needs to know whether the session counts as solo, which the client can only
        // estimate through soloGuess().
        List<LevelPlanner.Unspent> unspent =
                LevelPlanner.unspent(sheet, PathCraftData.characters(), soloGuess());
        int pending = CharacterProgress.pendingLevels(pc);
        if (pending > 0) {
            page.choice(Component.m_237110_("pathcraft.screen.take_levels", pending), false,
                    () -> Actions.send(CharacterActions.Action.TAKE_LEVELS), null);
        }
        // Each unspent entry gets a row that opens LevelScreen for its character level. When
        // anything remains, the row lists it, for example "2 skill ranks, 1 feat".
        for (LevelPlanner.Unspent u : unspent) {
            List<String> left = new ArrayList<>();
            if (u.adventuringRanks() > 0) left.add(u.adventuringRanks() + " skill rank"
                    + (u.adventuringRanks() == 1 ? "" : "s"));
            if (u.backgroundRanks() > 0) left.add(u.backgroundRanks() + " trade rank"
                    + (u.backgroundRanks() == 1 ? "" : "s"));
            // General feats and bonus-feat categories add up to one count, so 1 general feat and 2
            // categories read "3 feats".
            int feats = u.generalFeats() + u.bonusFeatCategories().size();
            if (feats > 0) left.add(feats + " feat" + (feats == 1 ? "" : "s"));
            if (u.spells() > 0) left.add(u.spells() + " spell" + (u.spells() == 1 ? "" : "s"));
            if (u.talents() > 0) left.add(u.talents() + " talent" + (u.talents() == 1 ? "" : "s"));
            // Copied into a local so the lambda captures this entry's level for LevelScreen.
            int characterLevel = u.characterLevel();
            page.choice(Component.m_237113_("Level " + characterLevel + " " + Names.plain(u.classId())
                            + (left.isEmpty() ? "" : "   to spend: " + String.join(", ", left))),
                    false, () -> Minecraft.m_91087_().m_91152_(new LevelScreen(characterLevel)), null);
        }
        page.blank().heading(Component.m_237115_("pathcraft.screen.options"));

        // Respec is offered only when enabled in config; clicking sends RESPEC and closes the
        // screen.
        if (PathCraftConfig.RESPEC.get()) {
            LineList respec = page.choice(Component.m_237115_("pathcraft.screen.respec"), false,
                    () -> {
                        Actions.send(CharacterActions.Action.RESPEC);
                        m_7379_();
                    }, null);
            // The hint key depends on the configured cost type, and every key receives the same
            // arguments: item count, item name and seconds.
            respec.detail(List.of(Component.m_237110_(switch (PathCraftConfig.RESPEC_COST.get()) {
                case LEVEL -> "pathcraft.screen.respec_hint.level";
                case ITEM -> "pathcraft.screen.respec_hint.item";
                case NONE -> "pathcraft.screen.respec_hint.none";
            }, PathCraftConfig.RESPEC_ITEM_COUNT.get(),
                    Names.plain(PathCraftConfig.RESPEC_ITEM.get()), PathCraftConfig.RESPEC_SECONDS.get())));
        }

        // Having no chosen class is shown as repeating the last level's class.
        String nextClass = pc.nextClass() == null ? "same as the last level" : Names.plain(pc.nextClass());
        page.choice(Component.m_237113_("Class of the next level: " + nextClass), false,
                () -> cycleNextClass(pc), null);
        // The toggle sends the opposite of pc.autoLevel() as read when the page was built.
        page.choice(Component.m_237113_("Take levels at once: " + (pc.autoLevel() ? "yes" : "no")),
                false, () -> {
                    CompoundTag data = new CompoundTag();
                    data.m_128379_("auto_level", !pc.autoLevel());
                    Actions.send(CharacterActions.Action.OPTIONS, data);
                }, null);
    }

    private static void cycleNextClass(PlayerCharacter pc) {
        // Class ids are sorted so the cycle follows the same order each time.
        List<String> ids = PathCraftData.characters().classes().stream()
                .map(ClassDef::id).sorted().toList();
        int index = pc.nextClass() == null ? -1 : ids.indexOf(pc.nextClass());
        // Steps through the sorted ids. With ids [a, b, c], no choice gives a, b gives c and c
        // gives an empty string. An id missing from the list has index -1 and restarts at a, and
        // with no classes loaded the empty string is sent.
        String next = index + 1 >= ids.size() ? "" : ids.get(index + 1);
        CompoundTag data = new CompoundTag();
        data.m_128359_("next_class", next);
        Actions.send(CharacterActions.Action.OPTIONS, data);
    }

    /** Client-side guess whether this session counts as solo under the party mode setting. */
    static boolean soloGuess() {
        Minecraft minecraft = Minecraft.m_91087_();
        boolean singleplayer = minecraft.m_91091_();
        // The && queries the integrated server only in singleplayer, so a multiplayer session
        // never counts as published.
        boolean published = singleplayer && minecraft.m_91092_().m_6992_();
        // The configured party mode decides from the singleplayer and published flags whether the
        // session counts as solo.
        return PathCraftConfig.PARTY_MODE.get().isSolo(singleplayer, published);
    }
}
