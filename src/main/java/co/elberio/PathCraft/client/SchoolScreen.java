/*
 * Lets the player choose an arcane school and, where that school offers one, an opposed school,
 * and sends the choice to the server. The draft holds both picks: the choice rows built in build()
 * write to it, and the follow button reads it. Pressing follow sends the school data and sets the
 * sent flag. Each tick then waits for the server's answer and returns to the character screen if
 * the choice was accepted.
 */
package co.elberio.PathCraft.client;

import co.elberio.PathCraft.character.CharacterActions;
import co.elberio.PathCraft.data.PathCraftData;
import co.elberio.PathCraft.model.SchoolDef;
import co.elberio.PathCraft.model.SchoolDraft;
import co.elberio.PathCraft.network.ClientFeedback;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

/**
 * Arcane school choice: school, plus the opposed school when that school has one to choose.
 */
final class SchoolScreen extends PageScreen {

    /**
     * Shared state for the page rows and the follow button. The supplier passed as the second
     * argument always answers true.
     */
    private final SchoolDraft draft = new SchoolDraft(PathCraftData.characters(), () -> true);
    /** Set once the choice has been sent; cleared when the server's answer arrives. */
    private boolean sent;

    SchoolScreen() {
        super(Component.m_237115_("pathcraft.screen.school_screen"));
    }

    /** Game-test hook: set the choice without pressing. */
    void debugChoose(String school, String opposition) {
        // Calls the same draft methods the page rows call, then rebuilds so the rows show the new
        // choice as selected.
        draft.chooseSchool(school);
        draft.chooseOpposition(opposition);
        rebuild();
    }

    @Override
    protected void layout() {
        // Both buttons are 100 by 18 and sit 24 up from the bottom, 4 pixels either side of the
        // centre. With a width of 400, follow spans x 96 to 196 and back spans 204 to 304.
        m_142416_(Button.m_253074_(Component.m_237115_("pathcraft.screen.school_follow"), b -> {
            // With no school picked, the press does nothing and sent stays false, so tick() never
            // leaves this screen.
            if (draft.arcane() != null) {
                Actions.send(CharacterActions.Action.SET_SCHOOL, CharacterActions.schoolData(draft.arcane()));
                sent = true;
            }
        }).m_252987_(f_96543_ / 2 - 104, f_96544_ - 24, 100, 18).m_253136_());
        m_142416_(Button.m_253074_(CommonComponents.f_130660_,
                        b -> Minecraft.m_91087_().m_91152_(new CharacterScreen()))
                .m_252987_(f_96543_ / 2 + 4, f_96544_ - 24, 100, 18).m_253136_());
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // Back to the character view once the server accepts the choice.
        if (sent && hasNewFeedback()) {
            sent = false;
            if (ClientFeedback.ok()) Minecraft.m_91087_().m_91152_(new CharacterScreen());
        }
    }

    @Override
    protected void build() {
        page.heading(Component.m_237115_("pathcraft.screen.school_screen"));
        page.text(Component.m_237115_("pathcraft.screen.school_title"));
        page.dim(Component.m_237115_("pathcraft.screen.school_hint"));
        page.dim(Component.m_237115_("pathcraft.screen.school_once"));
        // One row per school, marked selected when its id matches the draft's current school.
        for (SchoolDef s : draft.schools())
            page.choice(CreationScreen.schoolLine(s), s.id().equals(draft.school()), () -> draft.chooseSchool(s.id()), null)
                    .detail(Info.school(s.id()));
        // The opposition rows come from the draft's choices for the current school, and picking
        // one goes back into the draft.
        CreationScreen.schoolOpposition(page, draft.oppositionChoices(), draft.school(), draft.opposition(),
                draft::chooseOpposition);
    }
}
