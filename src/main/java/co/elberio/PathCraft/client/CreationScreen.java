/*
 * Runs a step-by-step character-creation wizard over one CreationDraft, rebuilding the page for
 * the current step and drawing a panel of stats derived from the draft beside it. The visible step
 * list is recomputed from the draft whenever it is asked for, so choices such as the class decide
 * whether the faith, school, talents and spells steps appear, and stepIndex is clamped against
 * that list. Buttons move the index, toggle help or fill in recommended choices, and each is
 * followed by a rebuild. On the review step the next button sends a create action and sets sent;
 * each tick, once feedback arrives, a successful result switches to the character screen.
 */
package co.elberio.PathCraft.client;

import co.elberio.PathCraft.character.CharacterActions;
import co.elberio.PathCraft.character.SheetNbt;
import co.elberio.PathCraft.config.PathCraftConfig;
import co.elberio.PathCraft.data.PathCraftData;
import co.elberio.PathCraft.model.Ability;
import co.elberio.PathCraft.model.ClassDef;
import co.elberio.PathCraft.model.CompiledCharacter;
import co.elberio.PathCraft.model.CreationDraft;
import co.elberio.PathCraft.model.DeityDef;
import co.elberio.PathCraft.model.FeatureSpec;
import co.elberio.PathCraft.model.RaceDef;
import co.elberio.PathCraft.model.SchoolDef;
import co.elberio.PathCraft.model.SkillDef;
import co.elberio.PathCraft.network.ClientFeedback;
import co.elberio.PathCraft.rules.Abilities;
import co.elberio.PathCraft.rules.StatBlock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

/**
 * Character creation, step by step, with a live preview of the derived stats beside the page.
 * Each step can show a help text instead of its choices.
 */
final class CreationScreen extends PageScreen {

    /**
     * The declaration order is the order the steps are shown in; steps() only removes entries and
     * never reorders them.
     */
    private enum Step { RACE, CLASS, FAITH, SCHOOL, TALENTS, SCORES, SKILLS, FEATS, SPELLS, REVIEW }

    /**
     * Holds every choice made so far and is built once per screen, so every step reads and writes
     * the same object and going back keeps earlier choices.
     */
    private final CreationDraft draft;
    /**
     * A position in the filtered list from steps(), not a Step ordinal; that list can shrink when
     * the class changes, so readers clamp it against the list size.
     */
    private int stepIndex;
    /**
     * When set, build() shows the step's help paragraphs in place of its choices; every step
     * change turns it back off.
     */
    private boolean helpOn;
    /**
     * Set after a create action is sent; the tick handler only waits for feedback while it is set,
     * and clears it once feedback arrives.
     */
    private boolean sent;

    CreationScreen() {
        super(Component.m_237115_("pathcraft.screen.creation"));
        // The draft starts from the character data, the configured point-buy budget and
        // CharacterScreen.soloGuess(); whether philosophies are allowed is then taken from config.
        this.draft = new CreationDraft(PathCraftData.characters(), PathCraftConfig.POINT_BUY.get(),
                CharacterScreen.soloGuess());
        draft.setAllowPhilosophies(PathCraftConfig.ALLOW_PHILOSOPHIES.get());
    }

    /** Debug hook: number of steps in the wizard. */
    int debugSteps() { return steps().size(); }

    /** Debug hook: open a feat's detail page. */
    void debugOpenFeat(String feat) { featList.open(feat); rebuild(); }

    /** Debug hook: jump straight to a step. */
    void debugGo(int index) { stepIndex = Math.max(0, Math.min(steps().size() - 1, index)); helpOn = false; rebuild(); }

    /** Debug hook: toggle the help text. */
    void debugHelp(boolean on) { helpOn = on; rebuild(); }

    /**
     * Returns the live draft itself, so changes made through it show up on the next rebuild.
     */
    CreationDraft debugDraft() { return draft; }

    /**
     * Sends the create action without the problems check the next button applies, and sets sent so
     * the tick handler watches for the reply.
     */
    void debugCreate() {
        Actions.send(CharacterActions.Action.CREATE, SheetNbt.write(draft.sheet()));
        sent = true;
    }

    // ------------------------------------------------------------------ steps ----

    private List<Step> steps() {
        // Starts from every Step in declaration order and removes those the draft does not need;
        // the copy is needed because List.of is immutable. Example: a class without spellcasting
        // that needs no faith, school or talents leaves six steps: race, class, scores, skills,
        // feats and review.
        List<Step> steps = new ArrayList<>(List.of(Step.values()));
        // An unknown or not-yet-chosen class gives an empty Optional, which falls through to true,
        // so the spell step stays hidden until a casting class is picked.
        if (PathCraftData.characters().clazz(draft.clazz()).map(clazz -> clazz.spellcasting() == null).orElse(true)) {
            // classes without spellcasting (or no class yet) skip the spell step
            steps.remove(Step.SPELLS);
        }
        if (!draft.needsFaith()) {
            steps.remove(Step.FAITH);
        }
        if (!draft.needsSchool()) {
            steps.remove(Step.SCHOOL);
        }
        if (!draft.needsTalents()) {
            steps.remove(Step.TALENTS);
        }
        return steps;
    }

    private Step step() {
        List<Step> steps = steps();
        // Clamps the index to the last entry, so a list that shrank after a class change lands on
        // review instead of throwing. Example: index 8 with seven visible steps reads entry 6.
        return steps.get(Math.min(stepIndex, steps.size() - 1));
    }

    // -------------------------------------------------------------- layout ------

    private Button back;
    private Button next;
    private Button helpButton;
    private int previewX;

    @Override
    protected void layout() {
        // Caps the page at 250 pixels wide so the preview fits to its right; the preview starts 12
        // pixels past the page's right edge, and the help button below uses the same x.
        this.contentWidth = Math.min(this.contentWidth, 250); // leave room for the preview panel
        this.left = 12;
        this.previewX = left + contentWidth + 12;

        // Back lowers the index, stopping at zero, and clears the page before rebuilding; helpOn
        // is reset so the previous step opens on its choices.
        back = m_142416_(Button.m_253074_(CommonComponents.f_130660_, b -> {
            stepIndex = Math.max(0, stepIndex - 1);
            helpOn = false;
            page.clear();
            rebuild();
        }).m_252987_(left, f_96544_ - 24, 70, 18).m_253136_());

        next = m_142416_(Button.m_253074_(Component.m_237115_("pathcraft.screen.next"), b -> {
            // On review, next sends the sheet only when the draft reports no problems; on any
            // other step it advances, clamped to the last step, so repeated presses stop on
            // review.
            if (step() == Step.REVIEW) {
                if (draft.problems().isEmpty()) {
                    Actions.send(CharacterActions.Action.CREATE, SheetNbt.write(draft.sheet()));
                    sent = true;
                }
            } else {
                stepIndex = Math.min(steps().size() - 1, stepIndex + 1);
                helpOn = false;
                rebuild();
            }
        }).m_252987_(left + 76, f_96544_ - 24, 70, 18).m_253136_());

        // Lets the draft fill in its own recommended choices, then rebuilds so the new values show
        // on the current step.
        m_142416_(Button.m_253074_(Component.m_237115_("pathcraft.screen.recommended"), b -> {
            draft.applyRecommended();
            helpOn = false;
            rebuild();
        }).m_252987_(left + 152, f_96544_ - 24, 98, 18).m_253136_());

        helpButton = m_142416_(Button.m_253074_(Component.m_237115_("pathcraft.screen.help"), b -> {
            helpOn = !helpOn;
            rebuild();
        }).m_252987_(previewX, f_96544_ - 24, 80, 18).m_253136_());
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // Reacts only to feedback that follows this screen's own send; ok feedback opens the
        // character screen, while a failure just clears sent so the user can try again from
        // review.
        if (sent && hasNewFeedback()) {
            sent = false;
            if (ClientFeedback.ok()) {
                Minecraft.m_91087_().m_91152_(new CharacterScreen()); // created -> open the character screen
            }
        }
    }

    @Override
    protected void build() {
        // The buttons are null until layout() has run, so their labels and flags are only updated
        // once they exist. On review next is relabelled as the create button, and its flag matches
        // the click handler's problems check.
        if (back != null) {
            back.f_93623_ = stepIndex > 0;
            next.m_93666_(step() == Step.REVIEW
                    ? Component.m_237115_("pathcraft.screen.create_button")
                    : Component.m_237115_("pathcraft.screen.next"));
            next.f_93623_ = step() != Step.REVIEW || draft.problems().isEmpty();
        }
        if (helpButton != null) {
            helpButton.m_93666_(Component.m_237115_(helpOn ? "pathcraft.screen.help_close" : "pathcraft.screen.help"));
        }

        // The heading key comes from the lower-cased step name, with the 1-based position and the
        // visible step count as arguments, e.g. "pathcraft.step.scores" with 5 and 8.
        String stepName = "pathcraft.step." + step().name().toLowerCase(Locale.ROOT);
        page.heading(Component.m_237110_(stepName, stepIndex + 1, steps().size()));

        // The help text is one translated string split on newlines; each paragraph becomes its own
        // text line followed by a blank, and the return skips the step's choices.
        if (helpOn) {
            // one text line per paragraph of the help text
            for (String paragraph : Component.m_237115_("pathcraft.help."
                    + step().name().toLowerCase(Locale.ROOT)).getString().split("\\n")) {
                page.text(Component.m_237113_(paragraph)).blank();
            }
            return;
        }
        if (step() != Step.REVIEW) {
            page.dim(Component.m_237115_("pathcraft.screen.hover_help"));
        }

        // Each step fills the page through its own method; they all read the draft and bind click
        // callbacks that change it.
        switch (step()) {
            case RACE -> races();
            case CLASS -> classes();
            case FAITH -> faith();
            case SCHOOL -> school();
            case TALENTS -> talents();
            case SCORES -> scores();
            case SKILLS -> skills();
            case FEATS -> feats();
            case SPELLS -> spells();
            case REVIEW -> review();
        }
    }

    /** One row per race: the bonuses that matter, then its traits underneath when chosen. */
    private void races() {
        // Copies before sorting so the shared data list is left in its own order; sorting by id
        // keeps the rows stable across rebuilds.
        List<RaceDef> races = new ArrayList<>(PathCraftData.characters().races());
        races.sort(Comparator.comparing(RaceDef::id));
        for (RaceDef race : races) {
            List<String> mods = new ArrayList<>();
            // Fixed modifiers are sorted by ability and shown with a sign, so a value of 2 becomes
            // "DEX +2" and -2 becomes "CON -2"; a free bonus adds a "+2 to any one" style entry.
            race.abilityModifiers().entrySet().stream().sorted(Map.Entry.comparingByKey())
                    .forEach(e -> mods.add(String.format(Locale.ROOT, "%s %+d", e.getKey().name(), e.getValue())));
            if (race.anyAbilityBonus() != 0) {
                mods.add("+" + race.anyAbilityBonus() + " to any one");
            }
            // The speed multiplier is printed as a whole percentage, so 0.75 shows as "speed 75%";
            // "Small; " is inserted only for small races. Clicking the row sets the race in the
            // draft.
            page.choice(Component.m_237113_(String.format(Locale.ROOT, "%s: %s; %sspeed %.0f%%",
                            Names.plain(race.id()), String.join(", ", mods),
                            race.small() ? "Small; " : "", race.speedMultiplier() * 100)),
                    race.id().equals(draft.race()), () -> draft.setRace(race.id()), null).detail(Info.race(race.id()));
            // Only the chosen race lists its trait types under it, deduplicated in first-seen
            // order and joined with commas after an indent.
            if (race.id().equals(draft.race())) {
                MutableComponent traits = Component.m_237113_("      ");
                List<String> types = race.features().stream().map(FeatureSpec::type).distinct().toList();
                for (int i = 0; i < types.size(); i++) {
                    traits.m_7220_(i == 0 ? Component.m_237119_() : Component.m_237113_(", "))
                            .m_7220_(Names.of("feature", types.get(i)));
                }
                page.dim(traits);
            }
        }
    }

    /** A table: hit die, attack, saves, skill ranks and magic, then what the chosen class grants. */
    private void classes() {
        // Copied and sorted by id as with races; each row is a table line whose cells are placed
        // at fixed x offsets matching the header.
        List<ClassDef> classes = new ArrayList<>(PathCraftData.characters().classes());
        classes.sort(Comparator.comparing(ClassDef::id));
        page.tableHeader(List.of(cell("Class", 22), cell("Hit die", 82), cell("Attack", 122),
                cell("Saves", 158), cell("Skills", 212)));
        for (ClassDef c : classes) {
            // Good saves are sorted by their stored keys and then shown as Fort, Ref and Will; a
            // class with none shows a dash.
            String saves = c.goodSaves().isEmpty() ? "-"
                    : String.join(" ", c.goodSaves().stream().sorted().map(CreationScreen::saveName).toList());
            // The star marks an arcane tradition and the cross any other tradition, matching the
            // legend printed under the table.
            String magic = c.spellcasting() == null ? "" : " " + (c.spellcasting().tradition().equals("arcane") ? "\u2726" : "\u271a");
            page.tableRow(List.of(
                            cell(Names.plain(c.id()) + magic, 22),
                            cell(c.hitDie().name().toLowerCase(Locale.ROOT), 82),
                            cell(attackName(c.bab().name()), 122),
                            cell(saves, 158),
                            cell(String.valueOf(c.skillRanksPerLevel()), 218)),
                    classIcon(c.id()),
                    c.id().equals(draft.clazz()), () -> draft.setClass(c.id())).detail(Info.clazz(c.id()));
        }
        page.dim(Component.m_237113_("\u2726 arcane spells   \u271a divine spells"));
        // Finds the chosen class in the sorted list; when none is chosen nothing matches and the
        // summary below is skipped.
        ClassDef chosen = classes.stream().filter(c -> c.id().equals(draft.clazz())).findFirst().orElse(null);
        if (chosen != null) {
            page.blank().heading(Names.of("class", chosen.id()));
            // Lists each distinct feature type the class grants at level 1, in the order the class
            // gives them.
            page.text(Component.m_237113_(String.join(", ", chosen.featuresAt(1).stream()
                    .map(f -> Names.plain(f.type())).distinct().toList())));
            if (chosen.spellcasting() != null) {
                page.dim(Component.m_237113_("Casts " + chosen.spellcasting().tradition()
                        + " spells with " + chosen.spellcasting().ability().name()));
            }
        }
    }

    private static LineList.Cell cell(String text, int x) {
        return new LineList.Cell(Component.m_237113_(text), x);
    }

    /**
     * Turns stored save keys into short labels; any other key is shown as stored.
     */
    private static String saveName(String save) {
        return switch (save) {
            case "fort" -> "Fort";
            case "ref" -> "Ref";
            case "will" -> "Will";
            default -> save;
        };
    }

    /**
     * Turns the attack progression's constant name into a short label; an unknown name is just
     * lower-cased.
     */
    private static String attackName(String bab) {
        return switch (bab) {
            case "FULL" -> "full";
            case "THREE_QUARTER" -> "3/4";
            case "HALF" -> "1/2";
            default -> bab.toLowerCase(Locale.ROOT);
        };
    }

    /** Per-class icon texture, or null when the class id is not a valid resource location. */
    static ResourceLocation classIcon(String classId) {
        // Keeps the class id's namespace and puts its path under the class icon folder, e.g.
        // "pathcraft:wizard" gives "pathcraft:textures/gui/class/wizard.png".
        ResourceLocation id = ResourceLocation.m_135820_(classId);
        return id == null ? null : new ResourceLocation(id.m_135827_(), "textures/gui/class/" + id.m_135815_() + ".png");
    }

    private void faith() {
        // With no domains owed only a deity is asked for; otherwise the title carries the number
        // of domains to pick.
        page.text(draft.domainsWanted() == 0
                ? Component.m_237115_("pathcraft.screen.faith_title_deity")
                : Component.m_237110_("pathcraft.screen.faith_title", draft.domainsWanted()));
        page.dim(Component.m_237115_("pathcraft.screen.faith_hint"));
        List<DeityDef> deities = new ArrayList<>(PathCraftData.characters().deities());
        deities.sort(Comparator.comparing(DeityDef::id));
        for (DeityDef deity : deities) {
            // Each line joins the deity's name, its title from a key with ':' replaced by '.',
            // e.g. "mod:sun" reads "pathcraft.deity.mod.sun.title", and its domains in brackets.
            MutableComponent line = Component.m_237119_().m_7220_(Names.of("deity", deity.id()))
                    .m_7220_(Component.m_237113_(", "))
                    .m_7220_(Component.m_237115_("pathcraft.deity." + deity.id().replace(':', '.') + ".title"))
                    .m_7220_(Component.m_237113_("  (" + String.join(", ",
                            deity.domains().stream().map(Names::plain).toList()) + ")"));
            page.choice(line, deity.id().equals(draft.deity()), () -> draft.chooseDeity(deity.id()), null)
                    .detail(Info.deity(deity.id()));
        }
        // A philosophy is stored as an empty deity id, so this row counts as chosen when the
        // draft's deity is the empty string.
        if (draft.allowsPhilosophies()) {
            page.choice(Component.m_237115_("pathcraft.screen.philosophy_choice"),
                    "".equals(draft.deity()), draft::choosePhilosophy, null);
        }
        // the domains part: only with a deity chosen, and only when domains are owed
        if (draft.deity() != null && draft.domainsWanted() > 0) {
            page.blank().text(Component.m_237110_("pathcraft.screen.domains_title",
                    draft.domains().size(), draft.domainsWanted()));
            // Each domain toggles on either click; the count in the title above is how many are
            // taken against how many are owed.
            for (String id : draft.availableDomains()) {
                boolean taken = draft.domains().contains(id);
                page.choice(Component.m_237113_(taken ? "[x] " : "[ ] ").m_7220_(Names.of("domain", id)),
                        taken, () -> draft.toggleDomain(id), () -> draft.toggleDomain(id))
                        .detail(Info.domain(id));
            }
        }
    }

    /**
     * Kept as a field so its state, such as the feat opened through debugOpenFeat, survives
     * rebuilds of the page.
     */
    private final FeatList featList = new FeatList();

    private void talents() {
        // The total is chosen plus remaining, so one chosen talent with one left reads "1 of 2";
        // chosen talents are listed first, each removable, then those still available.
        page.text(Component.m_237110_("pathcraft.screen.talents_title",
                draft.talents().size(), draft.talents().size() + draft.talentsLeft()));
        page.dim(Component.m_237115_("pathcraft.screen.talents_hint"));
        talentList.chosen(page, "", draft.talents(), draft::removeTalent);
        page.blank();
        talentList.available(page, "", draft.availableTalents(), draft::addTalent);
    }

    /**
     * A field for the same reason as featList: it must outlive each rebuild of the page.
     */
    private final TalentList talentList = new TalentList();

    private void school() {
        page.text(Component.m_237115_("pathcraft.screen.school_title"));
        page.dim(Component.m_237115_("pathcraft.screen.school_hint"));
        // Every school the draft offers is a choice; clicking one makes it the draft's school.
        for (SchoolDef school : draft.schools()) {
            page.choice(schoolLine(school), school.id().equals(draft.school()),
                    () -> draft.chooseSchool(school.id()), null).detail(Info.school(school.id()));
        }
        // The opposition picker only appears once a school is chosen and the draft offers
        // opposition schools.
        schoolOpposition(page, draft.oppositionChoices(), draft.school(), draft.opposition(), draft::chooseOpposition);
    }

    /** A school's display line: its name, plus its domain power when it grants one. */
    static Component schoolLine(SchoolDef school) {
        // A universalist school is labelled with a fixed key instead of its own name.
        MutableComponent line = Component.m_237119_().m_7220_(school.universalist()
                ? Component.m_237115_("pathcraft.screen.universalist")
                : Names.of("school", school.id()));
        // Only the first domain-power feature is looked at; its power is appended only when that
        // feature has a spell string.
        school.features().stream().filter(f -> f.is("pathcraft:domain_power"))
                .findFirst().flatMap(f -> f.string("spell")).ifPresent(power -> line
                        .m_7220_(Component.m_237113_("  ("))
                        .m_7220_(Component.m_237110_("pathcraft.screen.school_power", Names.spell(power)))
                        .m_7220_(Component.m_237113_(")")));
        return line;
    }

    /**
     * The opposition picker, part of the school step: shown only when there are choices and a
     * school is chosen.
     */
    static void schoolOpposition(LineList page, List<SchoolDef> choices, String school,
                                 String opposition, Predicate<String> choose) {
        // Nothing is shown without choices or before a school is picked.
        if (choices.isEmpty() || school == null) return;
        page.blank().text(Component.m_237115_("pathcraft.screen.opposition_title"));
        page.dim(Component.m_237115_("pathcraft.screen.opposition_hint"));
        // The none row passes an empty id to choose, so an empty opposition means none; opposition
        // must not be null here because isEmpty is called on it.
        page.choice(Component.m_237115_("pathcraft.screen.opposition_none"),
                opposition.isEmpty(), () -> choose.test(""), null);
        // Left click picks that school as the opposition; right click passes the empty id,
        // clearing it.
        for (SchoolDef opp : choices) {
            page.choice(Component.m_237113_(opp.id().equals(opposition) ? "[x] " : "[ ] ")
                            .m_7220_(Names.of("school", opp.id())),
                    opp.id().equals(opposition), () -> choose.test(opp.id()), () -> choose.test("")) // right-click clears
                    .detail(Info.school(opp.id()));
        }
    }

    private void scores() {
        // Shows the points still free against the configured point-buy total.
        page.text(Component.m_237113_(String.format(Locale.ROOT, "Points left: %d of %d",
                draft.pointsLeft(), PathCraftConfig.POINT_BUY.get())));
        page.dim(Component.m_237115_("pathcraft.screen.scores_hint"));
        // Requires a race the data knows; orElseThrow throws if this step is reached without one.
        RaceDef race = PathCraftData.characters().race(draft.race()).orElseThrow();
        for (Ability a : Ability.values()) {
            // The racial part is the race's fixed modifier plus the free bonus when this ability
            // holds it. Example: base 14 with a fixed +2 shows "14 +2 race = 16" followed by the
            // modifier Abilities gives for 16.
            int racial = race.abilityModifiers().getOrDefault(a, 0)
                    + (a == draft.raceBonus() ? race.anyAbilityBonus() : 0);
            int total = draft.baseScore(a) + racial;
            // Rows are never marked as chosen; left click raises the base score through the draft
            // and right click lowers it.
            page.choice(Component.m_237113_(String.format(Locale.ROOT, "%s: %d%s = %d (%+d)",
                            a.name(), draft.baseScore(a),
                            racial == 0 ? "" : String.format(Locale.ROOT, " %+d race", racial),
                            total, Abilities.modifier(total))), false,
                    () -> draft.raise(a), () -> draft.lower(a)).detail(Info.ability(a));
        }
        // Only shown when the race's free bonus must be placed.
        if (draft.needsBonus()) {
            page.blank().choice(Component.m_237113_("Bonus of the " + Names.plain(draft.race())
                            + ": +" + race.anyAbilityBonus() + " to " + draft.raceBonus().name()
                            + "   (click to change)"), false,
                    () -> {
                        Ability[] all = Ability.values();
                        // Moves the bonus to the next ability in declaration order, wrapping from
                        // the last back to the first.
                        draft.setRaceBonus(all[(draft.raceBonus().ordinal() + 1) % all.length]);
                    }, null);
        }
    }

    private void skills() {
        // Adventuring and trade ranks come from separate budgets, each shown as spent of total.
        page.text(Component.m_237113_(String.format(Locale.ROOT,
                "Skill ranks: %d of %d    Trade ranks: %d of %d",
                draft.adventuringRanksSpent(), draft.adventuringBudget(),
                draft.backgroundRanksSpent(), draft.backgroundBudget())));
        page.dim(Component.m_237115_("pathcraft.screen.skills_hint"));
        List<SkillDef> skills = new ArrayList<>(PathCraftData.characters().skills());
        // Sorting on the boolean puts false first, so adventuring skills are listed before trade
        // skills, each group by id.
        skills.sort(Comparator.comparing(SkillDef::background).thenComparing(SkillDef::id));
        for (SkillDef skill : skills) {
            // A skill with ranks is marked; left click adds one rank and right click removes one
            // through the draft.
            int ranks = draft.ranks(skill.id());
            page.choice(Component.m_237113_(String.format(Locale.ROOT, "%s (%s): %d",
                            Names.plain(skill.id()), skill.background() ? "trade" : skill.ability().name(), ranks)),
                    ranks > 0, () -> draft.adjustRank(skill.id(), 1), () -> draft.adjustRank(skill.id(), -1))
                    .detail(Info.skill(skill.id()));
        }
    }

    private void feats() {
        // The slot names are joined as one line; picking and removing feats is done by featList
        // with the draft's callbacks.
        page.text(Component.m_237113_("Feat slots: " + String.join(", ", draft.featSlots())));
        page.dim(Component.m_237115_("pathcraft.screen.feats_pick_hint"));
        featList.build(page, "", draft.feats(), draft.availableFeats(),
                draft::addFeat, draft::removeFeat);
    }

    private void spells() {
        // Classes that know their whole list just see the 1st-level spells of that list.
        boolean knowsList = PathCraftData.characters().clazz(draft.clazz())
                .map(c -> c.spellcasting() != null && c.spellcasting().knowsList()).orElse(false);
        if (knowsList) {
            page.text(Component.m_237115_("pathcraft.screen.spells_list_title"));
            page.dim(Component.m_237115_("pathcraft.screen.spells_list_help"));
            // Shows only spells whose level for the chosen class is exactly 1; spells with no
            // entry for that class default to -1 and drop out. These lines are shown as text, with
            // no choices.
            PathCraftData.characters().spells().stream()
                    .filter(s -> s.levels().getOrDefault(draft.clazz(), -1) == 1)
                    .map(s -> s.id()).sorted()
                    .forEach(id -> page.text(Component.m_237113_("   " + Names.spell(id))).detail(Info.spell(id)));
            return;
        }
        // Classes with spells known pick a fixed number of them; the rest fill a spellbook.
        if (SpellsKnown.of(draft.clazz())) {
            page.text(Component.m_237113_("Spells known: " + draft.spells().size() + " of "
                    + draft.spellAllowance()));
            page.dim(Component.m_237115_("pathcraft.screen.spells_known_hint"));
            SpellsKnown.build(page, draft.clazz(), "", draft.spells(), draft.availableSpells(),
                    draft::addSpell, draft::removeSpell);
            return;
        }
        page.text(Component.m_237113_("Spells for the book: " + draft.spells().size() + " of "
                + draft.spellAllowance() + "   (every cantrip is in it already)"));
        // Spells already in the book come first, each removed by either click.
        for (String id : draft.spells()) {
            page.choice(Component.m_237113_("[x] " + Names.spell(id)), true,
                    () -> draft.removeSpell(id), () -> draft.removeSpell(id))
                    .detail(Info.spell(id));
        }
        page.blank();
        // Spells still available follow after a blank; left click adds one to the book.
        for (String id : draft.availableSpells()) {
            page.choice(Component.m_237113_("[ ] " + Names.spell(id)), false,
                    () -> draft.addSpell(id), null).detail(Info.spell(id));
        }
    }

    /** A school's display name, or the Universalist label for a universalist school. */
    static Component schoolName(String id) {
        // Falls back to the plain school name when the id is not found in the data.
        return PathCraftData.characters().school(id).map(school -> school.universalist()
                        ? Component.m_237115_("pathcraft.screen.universalist")
                        : Names.of("school", id))
                .orElse(Names.of("school", id));
    }

    private void review() {
        // The summary always reads as level 1, with race and class names from their ids.
        page.text(Component.m_237113_(Names.plain(draft.race()) + " " + Names.plain(draft.clazz()) + ", level 1"));
        // Faith and school lines appear only when the draft needs them and a choice exists; an
        // empty deity id is shown as a philosophy.
        if (draft.needsFaith() && draft.deity() != null) {
            page.text(Component.m_237110_("pathcraft.screen.faith",
                    draft.deity().isEmpty() ? Component.m_237115_("pathcraft.screen.philosophy")
                            : Names.of("deity", draft.deity()),
                    Component.m_237113_(String.join(", ",
                            draft.domains().stream().map(Names::plain).toList()))));
        }
        if (draft.needsSchool() && draft.school() != null) {
            page.text(Component.m_237110_("pathcraft.screen.school", schoolName(draft.school()),
                    draft.opposition().isEmpty() ? Component.m_237115_("pathcraft.screen.opposition_none")
                            : Names.of("school", draft.opposition())));
        }
        // Shows base scores only, before racial adjustments, each as ability name and value.
        page.text(Component.m_237113_("Scores: " + String.join("  ",
                Arrays.stream(Ability.values())
                        .map(a -> a.name() + " " + draft.baseScore(a)).toList())));
        // Ranks are sorted by skill id; an empty map shows "none yet".
        Map<String, Integer> ranks = draft.ranks();
        page.text(Component.m_237113_("Ranks: " + (ranks.isEmpty() ? "none yet"
                : String.join(", ", ranks.entrySet().stream().sorted(Map.Entry.comparingByKey())
                .map(e -> Names.plain(e.getKey()) + " " + e.getValue()).toList()))));
        page.text(Component.m_237113_("Feats: " + (draft.feats().isEmpty() ? "none yet"
                : String.join(", ", draft.feats().stream().map(FeatList::name).toList()))));
        if (!draft.talents().isEmpty()) {
            page.text(Component.m_237113_("Talents: " + String.join(", ",
                    draft.talents().stream().map(id -> TalentList.name(id).getString()).toList())));
        }
        if (!draft.spells().isEmpty()) {
            page.text(Component.m_237113_("Spells: " + String.join(", ",
                    draft.spells().stream().map(Names::plain).toList())));
        }
        page.dim(Component.m_237115_("pathcraft.screen.review_hint"));
        // The same problem list the next button checks, so any entry shown here keeps creation
        // from being sent.
        List<String> problems = draft.problems();
        if (!problems.isEmpty()) {
            page.blank().heading(Component.m_237115_("pathcraft.screen.problems"));
            problems.forEach(p -> page.text(Component.m_237113_(p)));
        }
    }

    // ------------------------------------------------------------------ preview ----

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Drawn on every frame from draft.preview(), so the panel follows each change without
        // waiting for a rebuild.
        super.m_88315_(g, mouseX, mouseY, partialTick);
        // the live derived-stats panel for the draft so far
        CompiledCharacter c = draft.preview();
        StatBlock s = c.core();
        int x = previewX;
        int y = top;
        g.m_280614_(f_96547_, Component.m_237115_("pathcraft.screen.preview"), x, y, 0xFFE0C060, false);
        // A negative attack value already carries its minus sign, so "+" is added only for zero
        // and above; saves use %+d, which signs them itself. The empty string leaves a gap before
        // the scores.
        String[] lines = {
                String.format(Locale.ROOT, "Health %s", fmt(s.maxHealth())),
                String.format(Locale.ROOT, "Base attack +%d", s.bab()),
                String.format(Locale.ROOT, "Melee %s%s  Ranged %s%s", s.meleeAttack() < 0 ? "" : "+", fmt(s.meleeAttack()),
                        s.rangedAttack() < 0 ? "" : "+", fmt(s.rangedAttack())),
                String.format(Locale.ROOT, "Armor class %s", fmt(s.ac())),
                String.format(Locale.ROOT, "Fort %+d  Ref %+d  Will %+d", s.fortitude(), s.reflex(), s.will()),
                String.format(Locale.ROOT, "Speed %.0f%%", c.speedMultiplier() * 100),
                "",
                String.format(Locale.ROOT, "STR %d  DEX %d  CON %d", s.strength(), s.dexterity(), s.constitution()),
                String.format(Locale.ROOT, "INT %d  WIS %d  CHA %d", s.intelligence(), s.wisdom(), s.charisma()),
        };
        for (String line : lines) {
            // The y position is advanced before each line, so the first line sits 11 pixels below
            // the panel title.
            y += 11;
            g.m_280056_(f_96547_, line, x, y, 0xFFDDDDDD, false);
        }
    }

    private static String fmt(double v) {
        // Whole numbers print without decimals and others with two, so 12.0 shows as "12" and 12.5
        // as "12.50".
        return v == Math.rint(v) ? Long.toString((long) v) : String.format(Locale.ROOT, "%.2f", v);
    }
}
