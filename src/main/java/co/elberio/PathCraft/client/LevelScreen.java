/*
 * A one-level editing panel for the local player's character sheet. The constructor builds a
 * LevelDraft for the requested level and counts that class's level, or leaves the draft null when
 * the level does not exist. build() turns the draft into page lines: the class features gained,
 * then skill ranks, feats, spells, talents and problems. Each click changes the draft, and the
 * next build shows the change. Apply sends the draft's choice as an AMEND_LEVEL action and sets
 * applied, and the m_86600_ override returns to CharacterScreen once new feedback arrives and
 * reports success.
 */
package co.elberio.PathCraft.client;

import co.elberio.PathCraft.character.CharacterActions;
import co.elberio.PathCraft.character.CharacterEvents;
import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.data.PathCraftData;
import co.elberio.PathCraft.model.CharacterRules;
import co.elberio.PathCraft.model.CharacterSheet;
import co.elberio.PathCraft.model.ClassDef;
import co.elberio.PathCraft.model.CompiledCharacter;
import co.elberio.PathCraft.model.FeatureSpec;
import co.elberio.PathCraft.model.LevelDraft;
import co.elberio.PathCraft.model.SkillDef;
import co.elberio.PathCraft.network.ClientFeedback;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/** One level, one panel: class features gained, growth spent, problems. */
final class LevelScreen extends PageScreen {

    /**
     * The character level being edited, 1-based, as passed in; it is kept even when it is out of
     * range.
     */
    private final int characterLevel;
    /**
     * Null when there is no local player or sheet, or when characterLevel is outside 1 to
     * sheet.level(); build() and Apply both check for this.
     */
    private LevelDraft draft;
    /**
     * How many of levels 1 through characterLevel use this level's class; features are looked up
     * by this count, not by the character level.
     */
    private int classLevel;

    LevelScreen(int characterLevel) {
        super(Component.m_237110_("pathcraft.screen.level_title", characterLevel));
        this.characterLevel = characterLevel;
        Player player = Minecraft.m_91087_().f_91074_;
        CharacterSheet sheet = player == null ? null : CharacterEvents.of(player).sheet();
        // Only levels the sheet already has can be edited, so the draft exists only for 1 to
        // sheet.level().
        if (sheet != null && characterLevel >= 1 && characterLevel <= sheet.level()) {
            draft = new LevelDraft(PathCraftData.characters(), sheet, characterLevel,
                    CharacterScreen.soloGuess());
            // The level list is 0-based, so character level N is at index N-1.
            String classId = sheet.levels().get(characterLevel - 1).classId();
            // Counts matching classes in the prefix that ends at this level. For example, with
            // levels fighter, rogue, fighter and characterLevel 3, the count is 2.
            classLevel = (int) sheet.levels().subList(0, characterLevel).stream()
                    .filter(l -> l.classId().equals(classId)).count();
        }
    }

    /**
     * Held as fields, so every build() reuses the same two list instances.
     */
    private final FeatList featList = new FeatList();
    private final TalentList talentList = new TalentList();

    /** Re-open one family's talent browser in this same panel. */
    void debugTalents(String family) {
        // Drop the talents chosen so far before reopening the browser.
        draft.talents().forEach(draft::removeTalent);
        // Reopens the browser only after the chosen talents are gone, and rebuild() then redraws
        // the panel with it.
        this.talentList.open(family);
        rebuild();
    }

    @Override
    protected void layout() {
        // Apply does nothing when there is no draft or the draft is unchanged. Otherwise it sends
        // the amendment and marks the panel as waiting for the server's answer.
        this.m_142416_(Button.m_253074_(Component.m_237115_("pathcraft.screen.apply"), b -> {
            if (draft != null && draft.changed()) {
                Actions.send(CharacterActions.Action.AMEND_LEVEL,
                        CharacterActions.amendData(characterLevel, draft.choice()));
                applied = true;
            }
        }).m_252987_(this.f_96543_ / 2 - 104, this.f_96544_ - 24, 100, 18).m_253136_());
        // The second button returns to CharacterScreen without sending anything, which drops any
        // unsent draft changes.
        this.m_142416_(Button.m_253074_(CommonComponents.f_130660_,
                b -> Minecraft.m_91087_().m_91152_(new CharacterScreen()))
                .m_252987_(this.f_96543_ / 2 + 4, this.f_96544_ - 24, 100, 18).m_253136_());
    }

    /**
     * Set by Apply and cleared by the first new feedback after it, so feedback that arrives
     * without an Apply never closes the panel.
     */
    private boolean applied;

    @Override
    public void m_86600_() {
        super.m_86600_();
        if (applied && hasNewFeedback()) {
            applied = false;
            // Only feedback that reports success leaves the panel. After a failure the panel stays
            // open with the draft as it was.
            if (ClientFeedback.ok()) {
                Minecraft.m_91087_().m_91152_(new CharacterScreen());
            }
        }
    }

    @Override
    protected void build() {
        if (draft == null) {
            page.dim(Component.m_237115_("pathcraft.screen.no_such_level"));
            return;
        }
        // Unspent counts. Indices 0 and 1 match the skill and trade rank pools, and indices 0 to 3
        // are all summed for the all_spent check.
        int[] left = draft.unspent();
        page.heading(Component.m_237113_("Level " + characterLevel + " "
                + Names.plain(draft.classId())));
        page.text(Component.m_237113_(String.format(java.util.Locale.ROOT,
                "Skill ranks: %d of %d spent. Trade ranks: %d of %d spent.",
                draft.adventuringSpent(), draft.adventuringBudget(),
                draft.backgroundSpent(), draft.backgroundBudget())));
        page.dim(Component.m_237115_("pathcraft.screen.level_hint"));
        page.dim(Component.m_237115_("pathcraft.screen.hover_hint"));

        gains();
        // The level_full hint shows when a pool reports nothing left to spend while its spent
        // count is still below its budget.
        if ((left[0] == 0 && draft.adventuringSpent() < draft.adventuringBudget())
                || (left[1] == 0 && draft.backgroundSpent() < draft.backgroundBudget())) {
            page.dim(Component.m_237115_("pathcraft.screen.level_full"));
        }

        /* Skills, trade skills last, each sorted by id. */
        List<SkillDef> skills = new ArrayList<>(PathCraftData.characters().skills());
        // Boolean order puts false before true, so skills where background() is false come first.
        skills.sort(java.util.Comparator.comparing(SkillDef::background)
                .thenComparing(SkillDef::id));
        /* Rank totals counted through this level. */
        co.elberio.PathCraft.model.CompiledCharacter through = draft.throughThisLevel();
        for (SkillDef skill : skills) {
            // ranks are the ones added at this level; total counts every rank in the skill through
            // this level.
            int ranks = draft.ranks(skill.id());
            int total = through.skillRanks(skill.id());
            // The suffix appears only once a skill has ranks. For example, total 3, a maximum of 5
            // and ranks 1 give ": 3 of 5 ranks (+1 now)".
            String held = total > 0
                    ? String.format(java.util.Locale.ROOT, ": %d of %d ranks%s",
                            total, co.elberio.PathCraft.model.CharacterRules
                                    .maxRanks(skill, characterLevel),
                            ranks > 0 ? " (+" + ranks + " now)" : "")
                    : "";
            // The line is shown as selected when the skill has any ranks. A left click adds a rank
            // at this level and a right click takes one away.
            page.choice(Component.m_237113_(String.format(java.util.Locale.ROOT,
                    "   %s (%s)%s", Names.plain(skill.id()),
                    skill.background() ? "trade" : skill.ability().name(), held)), total > 0,
                    () -> draft.adjustRank(skill.id(), 1),
                    () -> draft.adjustRank(skill.id(), -1))
                    .detail(Info.skill(skill.id()));
        }

        // Feat slots left, then the chosen and available feats.
        page.blank().heading(Component.m_237113_("Feats: " + (draft.featSlotsLeft().isEmpty()
                ? "none left" : String.join(", ", draft.featSlotsLeft()) + " left")));
        // Chosen and available feats come straight from the draft, and the add and remove
        // callbacks change it in place.
        featList.build(page, "   ", draft.feats(), draft.availableFeats(),
                draft::addFeat, draft::removeFeat);

        // Spells for this level: classes with spells known pick from their list,
        // everyone else fills a book.
        if (SpellsKnown.of(draft.classId())
                && (!draft.spells().isEmpty() || draft.spellsLeft() > 0)) {
            // This section appears only for classes SpellsKnown accepts, and only when a spell is
            // chosen or one is still left to learn.
            page.blank().heading(Component.m_237113_("Spells known: " + draft.spellsLeft()
                    + " left to learn"));
            page.dim(Component.m_237115_("pathcraft.screen.spells_known_hint"));
            SpellsKnown.build(page, draft.classId(), "   ", draft.spells(),
                    draft.availableSpells(), draft::addSpell, draft::removeSpell);
        } else if (!draft.spells().isEmpty() || draft.spellsLeft() > 0) {
            page.blank().heading(Component.m_237113_("Spells for the book: " + draft.spellsLeft()
                    + " left"));
            // Both clicks on a chosen book spell remove it.
            for (String id : draft.spells()) {
                page.choice(Component.m_237113_("   [x] " + Names.spell(id)), true,
                        () -> draft.removeSpell(id), () -> draft.removeSpell(id))
                        .detail(Info.spell(id));
            }
            for (String id : draft.availableSpells()) {
                // An available spell has only a left-click action, which adds it.
                page.choice(Component.m_237113_("   [ ] " + Names.spell(id)), false,
                        () -> draft.addSpell(id), null).detail(Info.spell(id));
            }
        }

        // Talents for this level; hidden when none are chosen and none are left.
        if (!draft.talents().isEmpty() || draft.talentsLeft() > 0) {
            // The count heads the section; chosen talents are listed before the available ones.
            page.blank().heading(Component.m_237113_("Talents: " + draft.talentsLeft() + " left"));
            talentList.chosen(page, "   ", draft.talents(), draft::removeTalent);
            talentList.available(page, "   ", draft.availableTalents(), draft::addTalent);
        }

        List<String> problems = draft.problems();
        if (!problems.isEmpty()) {
            page.blank().heading(Component.m_237115_("pathcraft.screen.problems"));
            problems.forEach(p -> page.text(Component.m_237113_("   " + p)));
        }
        // all_spent needs all four unspent counts and the talents left to total zero, and no
        // problems.
        if (left[0] + left[1] + left[2] + left[3] + draft.talentsLeft() == 0
                && problems.isEmpty()) {
            page.blank().dim(Component.m_237115_("pathcraft.screen.all_spent"));
        }
    }

    /** The listed class features this level grants, with their hover detail. */
    private void gains() {
        // Without a known class or a local player, no feature section is drawn.
        co.elberio.PathCraft.model.ClassDef clazz =
                PathCraftData.characters().clazz(draft.classId()).orElse(null);
        Player player = Minecraft.m_91087_().f_91074_;
        if (clazz == null || player == null) {
            return;
        }
        // Features come from the class level, so a second level in a class shows the features for
        // class level 2. Only features Info::listed accepts are kept.
        List<co.elberio.PathCraft.model.FeatureSpec> features = clazz.featuresAt(classLevel)
                .stream().filter(Info::listed).toList();
        if (features.isEmpty()) {
            return;
        }
        // The hover detail uses the player's current compiled character, not the draft.
        co.elberio.PathCraft.model.CompiledCharacter compiled = CharacterService.compiled(player);
        page.blank().heading(Component.m_237110_("pathcraft.screen.level_gives",
                Names.plain(draft.classId()), classLevel));
        for (co.elberio.PathCraft.model.FeatureSpec f : features) {
            page.text(Component.m_237113_("   ").m_7220_(Names.of("feature", f.label())))
                    .detail(Info.feature(f, compiled));
        }
        // The trailing blank line separates the feature list from the skill rank lines that
        // follow.
        page.blank();
    }
}
