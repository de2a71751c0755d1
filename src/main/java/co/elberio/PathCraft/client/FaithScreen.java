/*
 * Lets the player pick a deity, or a philosophy where allowed, plus that faith's domains, and
 * keeps every choice in one FaithDraft that each build() reads to lay out the rows. Deities are
 * listed in id order. The domain rows appear only once a faith is picked and the draft wants at
 * least one domain. The follow button sends the SET_FAITH action only when the draft is complete,
 * and sets sent. Each tick then waits for new feedback and returns to CharacterScreen if that
 * feedback is ok. The back button returns to CharacterScreen without sending anything.
 */
package co.elberio.PathCraft.client;

import co.elberio.PathCraft.character.CharacterActions;
import co.elberio.PathCraft.character.CharacterEvents;
import co.elberio.PathCraft.config.PathCraftConfig;
import co.elberio.PathCraft.data.PathCraftData;
import co.elberio.PathCraft.model.CharacterData;
import co.elberio.PathCraft.model.CharacterRules;
import co.elberio.PathCraft.model.CharacterSheet;
import co.elberio.PathCraft.model.DeityDef;
import co.elberio.PathCraft.model.FaithDraft;
import co.elberio.PathCraft.network.ClientFeedback;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Player;

/**
 * Picks the character's deity (or a philosophy, where allowed) and, where the faith grants them, its domains.
 */
final class FaithScreen extends PageScreen
{
    /**
     * The constructors hand this draft suppliers rather than values, so the draft decides when the
     * domain count and the philosophy rule are read.
     */
    private final FaithDraft draft;
    /**
     * Set only by a send from the follow button and cleared on the next new feedback, so the tick
     * reacts to feedback only after this screen has sent something.
     */
    private boolean sent;

    /** For the local player's character: domain count and philosophy rules come from its sheet. */
    FaithScreen()
    {
        super(Component.m_237115_("pathcraft.screen.faith_screen"));
        Player localPlayer = Minecraft.m_91087_().f_91074_;
        // With no local player, picked is null, so the draft gets zero domains, no faith prompt
        // and a philosophy rule that depends on the config alone.
        CharacterSheet picked = localPlayer == null ? null : CharacterEvents.of(localPlayer).sheet();
        CharacterData data = PathCraftData.characters();
        // The lambdas capture the sheet and data fetched here, so later calls ask about this same
        // sheet object.
        this.draft = new FaithDraft(data,
            () -> picked == null ? 0 : CharacterRules.faithDomains(picked, data),
            () -> picked != null && CharacterRules.asksFaith(picked, data),
            () -> PathCraftConfig.ALLOW_PHILOSOPHIES.get()
                && (picked == null || CharacterRules.allowsPhilosophy(picked, data)));
    }

    /** With a fixed number of domains to pick. */
    FaithScreen(int domainsWanted)
    {
        super(Component.m_237115_("pathcraft.screen.faith_screen"));
        // The philosophy config is read once, here, rather than through a supplier as in the other
        // constructor.
        this.draft = new FaithDraft(PathCraftData.characters(), () -> domainsWanted,
            PathCraftConfig.ALLOW_PHILOSOPHIES.get());
    }

    /**
     * The deity is chosen before the domains are toggled, so the toggles apply to that deity;
     * rebuild() then redraws the rows.
     */
    void debugChoose(String deityId, List<String> domainIds)
    {
        this.draft.chooseDeity(deityId);
        domainIds.forEach(this.draft::toggleDomain);
        rebuild();
    }

    @Override
    protected void layout()
    {
        // Pressing follow with an incomplete draft does nothing, and the screen stays open.
        m_142416_(Button.m_253074_(Component.m_237115_("pathcraft.screen.faith_follow"), button ->
        {
            if (this.draft.complete())
            {
                Actions.send(CharacterActions.Action.SET_FAITH, CharacterActions.faithData(this.draft.faith()));
                this.sent = true;
            }
        }).m_252987_(this.f_96543_ / 2 - 104, this.f_96544_ - 24, 100, 18).m_253136_());
        // Both buttons are 100 wide and 24 above the bottom edge: follow ends 4 left of the centre
        // and back starts 4 right of it, leaving an 8-pixel gap.
        m_142416_(Button.m_253074_(CommonComponents.f_130660_, button ->
            Minecraft.m_91087_().m_91152_(new CharacterScreen()))
            .m_252987_(this.f_96543_ / 2 + 4, this.f_96544_ - 24, 100, 18).m_253136_());
    }

    @Override
    public void m_86600_()
    {
        super.m_86600_();
        if (this.sent && hasNewFeedback())
        {
            this.sent = false;
            // On failed feedback the screen stays open with sent already cleared, so the player
            // can change the draft and press follow again.
            if (ClientFeedback.ok())
            {
                Minecraft.m_91087_().m_91152_(new CharacterScreen());
            }
        }
    }

    @Override
    protected void build()
    {
        this.page.heading(Component.m_237115_("pathcraft.screen.faith_screen"));

        // A domain count of zero shows the deity-only title; otherwise the count fills the title's
        // argument.
        this.page.text(this.draft.domainsWanted() == 0 ? Component.m_237115_("pathcraft.screen.faith_title_deity")
            : Component.m_237110_("pathcraft.screen.faith_title", this.draft.domainsWanted()));
        this.page.dim(Component.m_237115_("pathcraft.screen.faith_hint"));
        this.page.dim(Component.m_237115_("pathcraft.screen.faith_once"));

        // The deities are copied into a new list before sorting, so the list from PathCraftData is
        // never reordered, and the rows keep the same id order on every rebuild.
        List<DeityDef> deities = new ArrayList<>(PathCraftData.characters().deities());
        deities.sort(Comparator.comparing(DeityDef::id));
        for (DeityDef deity : deities)
        {
            // Each row shows the deity's name, then its title looked up under a key built from the
            // id with ':' turned into '.', so "pathcraft:x" gives
            // "pathcraft.deity.pathcraft.x.title", then its domains in parentheses.
            MutableComponent row = Component.m_237119_()
                .m_7220_(Names.of("deity", deity.id()))
                .m_7220_(Component.m_237113_(", "))
                .m_7220_(Component.m_237115_("pathcraft.deity."
                    + deity.id().replace(':', '.') + ".title"))
                .m_7220_(Component.m_237113_("  ("
                    + String.join(", ", deity.domains().stream().map(Names::plain).toList()) + ")"));
            this.page.choice(row, deity.id().equals(this.draft.deity()),
                    () -> this.draft.chooseDeity(deity.id()), null)
                .detail(Info.deity(deity.id()));
        }
        if (this.draft.allowsPhilosophies())
        {
            // The philosophy row is marked selected when the draft's deity equals the empty
            // string.
            this.page.choice(Component.m_237115_("pathcraft.screen.philosophy_choice"),
                "".equals(this.draft.deity()), this.draft::choosePhilosophy, null);
        }

        // A null deity means nothing is picked yet, so the domain list stays hidden.
        if (this.draft.deity() != null && this.draft.domainsWanted() > 0)
        {
            this.page.blank().text(Component.m_237110_(
                "pathcraft.screen.domains_title", this.draft.domains().size(), this.draft.domainsWanted()));
            for (String domainId : this.draft.availableDomains())
            {
                boolean chosen = this.draft.domains().contains(domainId);
                // Both actions of a domain row toggle it, so either one flips it between chosen
                // and not chosen.
                this.page.choice(Component.m_237113_(chosen ? "[x] " : "[ ] ").m_7220_(Names.of("domain", domainId)),
                    chosen, () -> this.draft.toggleDomain(domainId), () -> this.draft.toggleDomain(domainId))
                    .detail(Info.domain(domainId));
            }
        }

        if (!this.draft.complete())
        {
            this.page.blank().dim(Component.m_237115_("pathcraft.screen.faith_incomplete"));
        }
    }
}
