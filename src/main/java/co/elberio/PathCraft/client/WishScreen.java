/*
 * Wish picker opened from an OpenWishPacket. layout adds the restore, copy and cancel buttons,
 * plus a words box and make button when the wish is free. build lists the spells WishSpells offers
 * for the kind; clicking one sets chosen, which enables copy. Every action that sends a
 * WishChoicePacket also closes the screen.
 */
package co.elberio.PathCraft.client;

import co.elberio.PathCraft.model.SpellDef;
import co.elberio.PathCraft.network.OpenWishPacket;
import co.elberio.PathCraft.network.PathCraftNetwork;
import co.elberio.PathCraft.network.WishChoicePacket;
import co.elberio.PathCraft.wish.WishService;
import co.elberio.PathCraft.wish.WishSpells;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

/**
 * The wish picker: restore, copy a chosen spell from the list, or, when the wish is free, speak
 * words. The screen never makes the policy; {@link WishSpells} decides what is on offer from the
 * packet's kind.
 */
public final class WishScreen extends PageScreen {

    private final boolean miracle;
    private final boolean free;
    private final int cost;
    private final int secondsLeft;
    /**
     * Wall-clock open time; build subtracts the elapsed seconds from secondsLeft, so the countdown
     * is recomputed locally on each rebuild.
     */
    private final long openedAt = System.currentTimeMillis();

    private EditBox words;
    private Button copyButton;
    /**
     * Empty means no spell is picked: the copy button is disabled and its handler ignores clicks.
     */
    private String chosen = "";

    private WishScreen(OpenWishPacket packet) {
        super(Component.m_237115_(packet.miracle()
                ? "pathcraft.wish.screen.miracle" : "pathcraft.wish.screen.wish"));
        miracle = packet.miracle();
        free = packet.free();
        cost = packet.costLevels();
        secondsLeft = packet.secondsLeft();
    }

    public static void open(OpenWishPacket packet) {
        Minecraft.m_91087_().m_91152_(new WishScreen(packet));
    }

    /**
     * The content area leaves 84 px at the bottom when the words and make rows are present, 36 px
     * for the button row alone, and is never under 40 px.
     */
    @Override
    protected void layout() {
        // Words, when asked, take their own row above the three buttons.
        contentHeight = Math.max(40, f_96544_ - top - (free ? 84 : 36));
        // Three 100 px buttons at center -154, -50 and +54 leave 4 px gaps and span 308 px, the
        // width of the words box.
        int row = f_96544_ - 24;
        m_142416_(Button.m_253074_(
                Component.m_237115_("pathcraft.wish.screen.restore"),
                button -> send(WishChoicePacket.RESTORE, ""))
                .m_257505_(Tooltip.m_257550_(Component.m_237115_("pathcraft.wish.screen.restore_text")))
                .m_252987_(f_96543_ / 2 - 154, row, 100, 18).m_253136_());
        copyButton = m_142416_(Button.m_253074_(
                Component.m_237115_("pathcraft.wish.screen.copy"),
                button -> { if (!chosen.isEmpty()) send(WishChoicePacket.COPY, chosen); })
                .m_252987_(f_96543_ / 2 - 50, row, 100, 18).m_253136_());
        // Cancel closes the screen without sending a choice.
        m_142416_(Button.m_253074_(CommonComponents.f_130655_, button -> m_7379_())
                .m_252987_(f_96543_ / 2 + 54, row, 100, 18).m_253136_());
        if (free) {
            // The words box sits 72 px from the bottom and the make button 48 px, both above the
            // button row at 24 px.
            words = new EditBox(f_96547_, f_96543_ / 2 - 154, f_96544_ - 72, 308, 18,
                    Component.m_237115_("pathcraft.wish.screen.words"));
            words.m_94199_(300);
            words.m_257771_(Component.m_237115_("pathcraft.wish.screen.hint"));
            m_142416_(words);
            m_142416_(Button.m_253074_(
                    Component.m_237115_("pathcraft.wish.screen.make"),
                    button -> {
                        // Blank words send nothing and the screen stays open.
                        if (!words.m_94155_().isBlank()) send(WishChoicePacket.WORDS, words.m_94155_());
                    })
                    .m_257505_(Tooltip.m_257550_(Component.m_237110_("pathcraft.wish.screen.words_text", cost)))
                    .m_252987_(f_96543_ / 2 - 154, f_96544_ - 48, 308, 18).m_253136_());
        }
        // The copy button starts disabled until a spell is chosen.
        updateButtons();
    }

    private void updateButtons() {
        // copyButton is null until layout has run.
        if (copyButton != null) {
            copyButton.f_93623_ = !chosen.isEmpty();
        }
    }

    /**
     * RESTORE goes with no argument, COPY with the chosen spell id, and WORDS with the spoken
     * words. Each send closes the screen, so one screen sends at most one choice.
     */
    private void send(int action, String argument) {
        PathCraftNetwork.sendWishChoice(new WishChoicePacket(action, argument));
        m_7379_();
    }

    @Override
    protected void build() {
        updateButtons();
        // For example, secondsLeft 125 and 10.4 s since opening gives 125 - 10 = 115, shown as
        // "1:55"; it never goes below zero.
        long left = Math.max(0L, secondsLeft - (System.currentTimeMillis() - openedAt) / 1000L);
        page.heading(Component.m_237110_("pathcraft.wish.screen.holding",
                String.format("%d:%02d", left / 60, left % 60)));
        page.dim(Component.m_237115_("pathcraft.wish.screen.pick"));
        // The packet's miracle flag picks the kind; WishSpells then decides the class and the
        // copyable list.
        WishService.Kind kind = miracle ? WishService.Kind.MIRACLE : WishService.Kind.WISH;
        String clazz = WishSpells.classOf(kind);
        for (SpellDef spell : WishSpells.copyable(kind)) {
            // Each line is prefixed with the spell's level in the class used for this kind.
            Component name = Component.m_237113_(
                    spell.levels().get(clazz) + "  " + Names.spell(spell.id()));
            // A click only records the id; the checked mark and the copy button state follow on
            // the next build.
            page.choice(name, spell.id().equals(chosen), () -> chosen = spell.id(), null)
                    .detail(Info.spell(spell.id()));
        }
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Enter or keypad Enter in the words box makes the wish.
        if (words != null && words.m_93696_()
                && (keyCode == 257 || keyCode == 335) && !words.m_94155_().isBlank()) {
            // The key is consumed here, so super does not also handle Enter.
            send(WishChoicePacket.WORDS, words.m_94155_());
            return true;
        }
        // Other keys, and Enter while the box is unfocused or blank, fall through to the normal
        // screen handling.
        return super.m_7933_(keyCode, scanCode, modifiers);
    }
}
