/*
 * Draws and drives the forge's container screen: a fixed panel with framed slots, a clipped list
 * of forge options five rows tall, and a description strip below it. Each row pairs an option from
 * the menu with the refusal that ForgeLogic computes for the local player. The two lifecycle
 * overrides call refresh after super, and refresh rebuilds the rows only when a key over the
 * inputs changes. Drawing, hit-testing, clicks and scrolling all read the same rows list and
 * scroll offset, so a row index always refers to the current rows. A left click on an accepted row
 * sends a button id, built from that row's index and option, through the game client.
 */
package co.elberio.PathCraft.client;

import co.elberio.PathCraft.character.CharacterEvents;
import co.elberio.PathCraft.forge.ArcaneForgeMenu;
import co.elberio.PathCraft.forge.ForgeLogic;
import co.elberio.PathCraft.forge.ForgeOption;
import co.elberio.PathCraft.item.Forging;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The arcane forge screen. The layout is fixed: the option list takes the
 * middle and the slots never move. The rows are built on open and rebuilt
 * only when the inputs they depend on change, so the list does not shift
 * under the mouse every frame.
 */
public final class ArcaneForgeScreen extends AbstractContainerScreen<ArcaneForgeMenu> {
    /**
     * Offsets of the list inside the panel, in pixels; with ROWS of 16 pixels each, the list area
     * is 198 by 80.
     */
    private static final int LIST_X = 34;
    private static final int LIST_Y = 20;
    private static final int LIST_W = 198;
    private static final int ROW = 16;
    private static final int ROWS = 5;

    /**
     * An option together with the reason it is refused; an empty refusal means it can be forged
     * now.
     */
    private record Row(ForgeOption option, Optional<ForgeLogic.Refusal> refusal) {}

    private List<Row> rows = List.of();
    /**
     * The last key built by refresh, compared against each new key.
     */
    private String shown = "";
    /**
     * Index of the first visible row, kept between 0 and max(0, rows.size() - ROWS) by rebuild and
     * by scrolling.
     */
    private int scroll;

    public ArcaneForgeScreen(ArcaneForgeMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // The panel width and height come from the menu, so the slot positions it defines line up
        // with the frames drawn here.
        f_97726_ = ArcaneForgeMenu.WIDTH;
        f_97727_ = ArcaneForgeMenu.HEIGHT;
        f_97731_ = 142;
        f_97729_ = 6;
    }

    /** The options currently listed. */
    public List<ForgeOption> listed() {
        return rows.stream().map(Row::option).toList();
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        refresh();
    }

    @Override
    protected void m_181908_() {
        super.m_181908_();
        refresh();
    }

    private void refresh() {
        // A key over every input the rows depend on; the rows are rebuilt only when it changes.
        ItemStack item = f_97732_.item();
        ItemStack source = f_97732_.source();
        // Without a client player, the player part of the key is 0, so the key changes, and the
        // rows rebuild, once a player appears.
        String key = item.m_41739_(new CompoundTag()).toString() + "|"
                + source.m_41739_(new CompoundTag()) + "|"
                + f_97732_.lapis().m_41613_() + "|" + f_97732_.reagent().m_41720_()
                + f_97732_.reagent().m_41613_() + "|"
                + (f_96541_ != null && f_96541_.f_91074_ != null ? f_96541_.f_91074_.f_36078_ + "|"
                        + CharacterEvents.of(f_96541_.f_91074_).serializeNBT() : 0) + "|"
                + f_97732_.working();
        if (!key.equals(shown)) {
            shown = key;
            rebuild();
        }
    }

    /**
     * Without a player the list stays empty. Each refusal is computed here once per rebuild, not
     * on every frame.
     */
    private void rebuild() {
        List<Row> built = new ArrayList<>();
        if (f_96541_ != null && f_96541_.f_91074_ != null) {
            for (ForgeOption option : f_97732_.options()) {
                built.add(new Row(option, ForgeLogic.refusal(f_96541_.f_91074_, f_97732_.item(), option,
                        f_97732_.lapis(), f_97732_.reagent())));
            }
        }
        rows = built;
        // Clamps the scroll to the new size: with 8 rows and scroll 6 it becomes min(6, 3) = 3;
        // with 2 rows, min(s, -3) is negative and max lifts it to 0.
        scroll = Math.max(0, Math.min(scroll, rows.size() - ROWS));
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        m_280072_(graphics, mouseX, mouseY);
        // Empty input slots name what goes in them.
        if (f_97734_ != null && !f_97734_.m_6657_() && f_97734_.m_150661_() < 4
                && f_97734_.f_40218_ == f_97732_.f_38839_.get(0).f_40218_) {
            // Indexed by slot index 0 to 3; the container check above excludes player inventory
            // slots, whose indices can also be below 4.
            String[] names = {"item", "source", "lapis", "reagent"};
            graphics.m_280557_(f_96547_, Component.m_237115_("pathcraft.forge." + names[f_97734_.m_150661_()]),
                    mouseX, mouseY);
        }
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x = f_97735_;
        int y = f_97736_;
        // Black outline, grey fill, then one-pixel white lines along the top and left edges.
        graphics.m_280509_(x, y, x + f_97726_, y + f_97727_, 0xFF000000);
        graphics.m_280509_(x + 1, y + 1, x + f_97726_ - 1, y + f_97727_ - 1, 0xFFC6C6C6);
        graphics.m_280509_(x + 1, y + 1, x + f_97726_ - 1, y + 2, 0xFFFFFFFF);
        graphics.m_280509_(x + 1, y + 1, x + 2, y + f_97727_ - 1, 0xFFFFFFFF);
        // Slot frames.
        for (Slot slot : f_97732_.f_38839_) {
            // An 18-pixel frame around each 16-pixel slot area.
            graphics.m_280509_(x + slot.f_40220_ - 1, y + slot.f_40221_ - 1, x + slot.f_40220_ + 17,
                    y + slot.f_40221_ + 17, 0xFF8B8B8B);
            graphics.m_280509_(x + slot.f_40220_, y + slot.f_40221_, x + slot.f_40220_ + 16, y + slot.f_40221_ + 16,
                    0xFF373737);
            graphics.m_280509_(x + slot.f_40220_, y + slot.f_40221_, x + slot.f_40220_ + 16, y + slot.f_40221_ + 16,
                    0xFF2B2B2B);
        }

        // The scrolling list of options.
        graphics.m_280509_(x + LIST_X - 1, y + LIST_Y - 1, x + LIST_X + LIST_W + 1, y + LIST_Y + ROWS * ROW + 1,
                0xFF373737);
        graphics.m_280509_(x + LIST_X, y + LIST_Y, x + LIST_X + LIST_W, y + LIST_Y + ROWS * ROW, 0xFF1B1B26);
        Row hovered = rowAt(mouseX, mouseY);
        // An empty list says why it is empty (no item, or nothing to forge).
        if (rows.isEmpty()) {
            Component hint = Component.m_237115_(f_97732_.item().m_41619_()
                    ? "pathcraft.forge.empty" : "pathcraft.forge.no_work");
            graphics.m_280554_(f_96547_, hint, x + LIST_X + 4, y + LIST_Y + 4, LIST_W - 8, 0xFFA8A8B8);
        }
        // Limits drawing to the list area until the matching call after the loop, so long labels
        // cannot spill past the list.
        graphics.m_280588_(x + LIST_X, y + LIST_Y, x + LIST_X + LIST_W, y + LIST_Y + ROWS * ROW);
        for (int i = 0; i < ROWS && scroll + i < rows.size(); i++) {
            Row row = rows.get(scroll + i);
            int top = y + LIST_Y + i * ROW;
            boolean over = row == hovered;
            // Refused rows, and every row while work is in progress, get grey text and a darker
            // hover highlight.
            boolean able = row.refusal().isEmpty() && !f_97732_.working();
            if (over) {
                graphics.m_280509_(x + LIST_X, top, x + LIST_X + LIST_W, top + ROW, able ? 0xFF3A3A5A : 0xFF2A2A3A);
            }
            graphics.m_280614_(f_96547_, row.option().label(), x + LIST_X + 4, top + 5, able ? 0xFFFFFFFF : 0xFF808090, false);
        }
        graphics.m_280618_();
        if (rows.size() > ROWS) {
            // The thumb shrinks as the list grows but never below 6 pixels: 10 rows give 40, 100
            // rows give 6. Its offset scales across the remaining track: with 10 rows and scroll 5
            // of a maximum 5, (80 - 40) * 5 / 5 = 40, so the thumb reaches the bottom.
            int bar = Math.max(6, 400 / rows.size());
            int at = (ROWS * ROW - bar) * scroll / Math.max(1, rows.size() - ROWS);
            graphics.m_280509_(x + LIST_X + LIST_W - 3, y + LIST_Y + at, x + LIST_X + LIST_W - 1, y + LIST_Y + at + bar,
                    0xFF8B8BC0);
        }

        // The description for the hovered option (or the first usable one): cost,
        // requirements, then the reason it is refused, if any.
        Row focus = hovered != null ? hovered
                : rows.stream().filter(r -> r.refusal().isEmpty()).findFirst().orElse(rows.isEmpty() ? null : rows.get(0));
        // The progress strip replaces the description while work runs.
        if (f_97732_.working()) {
            // Work in progress: seconds left and a progress bar.
            int total = Math.max(1, f_97732_.total());
            int done = total - f_97732_.remaining();
            graphics.m_280614_(f_96547_, Component.m_237110_("pathcraft.forge.working",
                    (f_97732_.remaining() + 19) / 20), x + 8, y + 103, 0xFF4B2E80, false);
            graphics.m_280509_(x + 8, y + 116, x + f_97726_ - 8, y + 124, 0xFF373737);
            graphics.m_280509_(x + 9, y + 117, x + 9 + (f_97726_ - 18) * done / total, y + 123, 0xFF8E5BE0);
        } else if (focus != null) {
            ForgeOption o = focus.option();
            // Record options show a note instead of cost and requirement lines.
            if (o.kind() == ForgeOption.Kind.RECORD) {
                graphics.m_280614_(f_96547_, Component.m_237115_("pathcraft.forge.record_note"), x + 8, y + 103,
                        0xFF404040, false);
            } else {
                // The difference from 5 is shown with a sign: 7 gives "+2", 5 gives "+0", 3 gives
                // "-2".
                String skill = (o.requiredCl() >= 5 ? "+" : "") + (o.requiredCl() - 5);
                // Off-capacity options show their whole cost rather than "used / capacity".
                Component first = o.offCapacity()
                        ? Component.m_237110_("pathcraft.forge.codex_cost", o.requiredCl(), skill)
                        : Component.m_237110_("pathcraft.forge.cost",
                        o.usedAfter(), Forging.capacity(f_97732_.item()), o.requiredCl(), skill);
                // Only a tier above 0 adds a tier name, looked up by its own translation key.
                Component second = o.tier() > 0
                        ? Component.m_237110_("pathcraft.forge.needs",
                        o.lapis(), o.levels(), Component.m_237115_("pathcraft.forge.tier." + o.tier()), o.seconds())
                        : Component.m_237110_("pathcraft.forge.needs_plain",
                        o.lapis(), o.levels(), o.seconds());
                graphics.m_280614_(f_96547_, first, x + 8, y + 103, 0xFF404040, false);
                graphics.m_280614_(f_96547_, second, x + 8, y + 113, 0xFF404040, false);
            }
            if (focus.refusal().isPresent()) {
                // The refusal reason is wrapped to the panel width, below the two description
                // lines.
                graphics.m_280554_(f_96547_, Component.m_237115_(focus.refusal().get().key()), x + 8, y + 124,
                        f_97726_ - 16, 0xFFAA0000);
            }
        }
    }

    /**
     * Maps screen coordinates to a row, or null outside the list area or below the last row. With
     * ry = 37 and scroll 2, the index is 2 + 37 / 16 = 4.
     */
    private Row rowAt(double mouseX, double mouseY) {
        double rx = mouseX - f_97735_ - LIST_X;
        double ry = mouseY - f_97736_ - LIST_Y;
        if (rx < 0 || rx >= LIST_W || ry < 0 || ry >= ROWS * ROW) return null;
        int index = scroll + (int) (ry / ROW);
        return index < rows.size() ? rows.get(index) : null;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        Row row = rowAt(mouseX, mouseY);
        // Only the left button acts, and only when the client game-mode field is set, since the
        // click is sent through it.
        if (row != null && button == 0 && Minecraft.m_91087_().f_91072_ != null) {
            // A hit on the list is handled here even when the option is refused,
            // so it cannot fall through to a slot underneath.
            if (row.refusal().isEmpty() && !f_97732_.working()) {
                Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance
                        .m_263171_(SoundEvents.f_12490_, 1.0F));
                // The index is the row's position in the whole list, not on screen; indexOf
                // returns the first equal row.
                Minecraft.m_91087_().f_91072_.m_105208_(f_97732_.f_38840_, ArcaneForgeMenu.button(rows.indexOf(row), row.option()));
            }
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // The wheel scrolls the list only while the pointer is over the list area, including its
        // empty part below the last row; elsewhere it goes to super.
        if (rowAt(mouseX, mouseY) == null
                && !(mouseX >= f_97735_ + LIST_X && mouseX < f_97735_ + LIST_X + LIST_W
                && mouseY >= f_97736_ + LIST_Y && mouseY < f_97736_ + LIST_Y + ROWS * ROW)) {
            return super.m_6050_(mouseX, mouseY, delta);
        }
        // Each wheel event moves exactly one row, whatever the delta's size; a positive delta
        // moves toward the top.
        scroll = Math.max(0, Math.min(Math.max(0, rows.size() - ROWS), scroll - (int) Math.signum(delta)));
        return true;
    }
}
