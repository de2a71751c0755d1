/*
 * Builds a settings panel as one column of buttons, each tied to a single client config value, and
 * returns to the screen that opened it when closed. The cycle buttons start from the value
 * currently stored and, on each change, write the new value and save the spec at once. A shared
 * helper builds the two panel-position buttons, differing only in label key and config value. The
 * two feedback toggles also re-send their settings after saving, and Done goes through the same
 * close method as the rest of the screen.
 */
package co.elberio.PathCraft.client;

import co.elberio.PathCraft.config.PathCraftClientConfig;
import co.elberio.PathCraft.rules.HudPosition;
import co.elberio.PathCraft.rules.NameplateMode;
import co.elberio.PathCraft.rules.PaletteMode;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraftforge.common.ForgeConfigSpec;

/**
 * The client-only settings panel. Each change is saved to the client config
 * immediately.
 */
final class ClientSettingsScreen extends Screen {

    /**
     * The screen shown again when this one closes.
     */
    private final Screen parent;

    ClientSettingsScreen(Screen parent) {
        super(Component.m_237115_("pathcraft.config.title"));
        this.parent = parent;
    }

    /**
     * Lays out rows 24 pixels apart from the top of a centred 200-pixel column, with a wider
     * 28-pixel gap before the Done button.
     */
    @Override
    protected void m_7856_() {
        // Centres the 200-wide column, so a width of 320 gives x = 160 - 100 = 60; y starts 100
        // above the vertical centre.
        int x = f_96543_ / 2 - 100;
        int y = f_96544_ / 2 - 100;

        // Where the sense panel sits.
        m_142416_(position(x, y, "sense_position",
                PathCraftClientConfig.SENSE_POSITION));

        // Where the resource panel sits.
        m_142416_(position(x, y + 24, "resource_position",
                PathCraftClientConfig.RESOURCE_POSITION));

        // Which nameplates are drawn.
        m_142416_(CycleButton.<NameplateMode>m_168894_(
                        mode -> Component.m_237115_("pathcraft.config.nameplates."
                                + mode.name().toLowerCase(Locale.ROOT)))
                .m_168961_(NameplateMode.values())
                .m_168948_(PathCraftClientConfig.NAMEPLATES.get())
                .m_168936_(x, y + 48, 200, 20,
                        Component.m_237115_("pathcraft.config.nameplates"),
                        (button, mode) -> {
                            // Setting changes the value in memory, and the save that follows
                            // writes the spec to its file so the choice survives a restart.
                            PathCraftClientConfig.NAMEPLATES.set(mode);
                            PathCraftClientConfig.SPEC.save();
                        }));

        // The colour palette.
        m_142416_(CycleButton.<PaletteMode>m_168894_(
                        mode -> Component.m_237115_("pathcraft.config.palette."
                                + mode.name().toLowerCase(Locale.ROOT)))
                .m_168961_(PaletteMode.values())
                .m_168948_(PathCraftClientConfig.PALETTE.get())
                .m_168936_(x, y + 72, 200, 20,
                        Component.m_237115_("pathcraft.config.palette"),
                        (button, mode) -> {
                            // Same set-then-save order as the nameplate button, so the palette
                            // also persists immediately.
                            PathCraftClientConfig.PALETTE.set(mode);
                            PathCraftClientConfig.SPEC.save();
                        }));

        // The area preview under the aim.
        m_142416_(CycleButton.m_168916_(PathCraftClientConfig.CAST_PREVIEW.get())
                .m_168936_(x, y + 96, 200, 20,
                        Component.m_237115_("pathcraft.config.cast_preview"),
                        (button, on) -> {
                            // Persisting this value takes effect without reopening anything, since
                            // the preview renderer reads it when it draws.
                            PathCraftClientConfig.CAST_PREVIEW.set(on);
                            PathCraftClientConfig.SPEC.save();
                        }));

        // These two are also sent to the server, so each change re-sends them.
        m_142416_(CycleButton.m_168916_(PathCraftClientConfig.SAVE_FEEDBACK.get())
                .m_168936_(x, y + 120, 200, 20,
                        Component.m_237115_("pathcraft.config.save_feedback"),
                        (button, on) -> {
                            // Set and save come before the send, so anything the send reads from
                            // the config already holds the new value.
                            PathCraftClientConfig.SAVE_FEEDBACK.set(on);
                            PathCraftClientConfig.SPEC.save();
                            FeedbackSettings.send();
                        }));
        m_142416_(CycleButton.m_168916_(PathCraftClientConfig.COMBAT_BREAKDOWN.get())
                .m_168936_(x, y + 144, 200, 20,
                        Component.m_237115_("pathcraft.config.combat_breakdown"),
                        (button, on) -> {
                            PathCraftClientConfig.COMBAT_BREAKDOWN.set(on);
                            PathCraftClientConfig.SPEC.save();
                            FeedbackSettings.send();
                        }));
        // Unlike the two toggles above, this one is only saved locally and never re-sent.
        m_142416_(CycleButton.m_168916_(PathCraftClientConfig.DEATH_BED_POINTERS.get())
                .m_168936_(x, y + 168, 200, 20,
                        Component.m_237115_("pathcraft.config.death_bed_pointers"),
                        (button, on) -> {
                            PathCraftClientConfig.DEATH_BED_POINTERS.set(on);
                            PathCraftClientConfig.SPEC.save();
                        }));

        // Done calls the close method, so it returns to the parent exactly as closing the screen
        // does.
        m_142416_(Button.m_253074_(CommonComponents.f_130655_, button -> m_7379_())
                .m_252987_(x, y + 196, 200, 20).m_253136_());
    }

    /**
     * The label key is built from the key, so "sense_position" becomes
     * pathcraft.config.sense_position, and each option is labelled from its enum name in lower
     * case.
     */
    private static CycleButton<HudPosition> position(int x, int y, String key,
            ForgeConfigSpec.EnumValue<HudPosition> value) {
        return CycleButton.<HudPosition>m_168894_(
                        where -> Component.m_237115_("pathcraft.config.position."
                                + where.name().toLowerCase(Locale.ROOT)))
                .m_168961_(HudPosition.values())
                .m_168948_(value.get())
                .m_168936_(x, y, 200, 20,
                        Component.m_237115_("pathcraft.config." + key),
                        (button, where) -> {
                            // Writes the value passed in, so each position button changes only its
                            // own setting.
                            value.set(where);
                            PathCraftClientConfig.SPEC.save();
                        });
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The background is drawn first so the title and buttons land on top of it.
        m_280273_(g);
        // An offset of 114 puts the title 14 pixels above the first row, which sits 100 above the
        // centre.
        g.m_280653_(f_96547_, f_96539_, f_96543_ / 2, f_96544_ / 2 - 114, 0xFFFFFFFF);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_7379_() {
        // Reopens the parent instead of dropping back to the game.
        f_96541_.m_91152_(parent);
    }
}
