/*
 * Lists every action the character can take, grouped by kind, above one nine-slot strip of the
 * action bar, and lists the active buffs below the actions. build() fills the list and records
 * which line belongs to which action id, so clicks, drags and number keys can map a cursor
 * position back to an action. A left press on a list line or a filled bar slot starts a press; the
 * release either uses the action (no movement) or drops it on the bar. Every bar change goes
 * through setSlot, which updates the local copy and tells the server.
 */
package co.elberio.PathCraft.client;

import co.elberio.PathCraft.action.ActionBar;
import co.elberio.PathCraft.action.ActionIds;
import co.elberio.PathCraft.action.ActionList;
import co.elberio.PathCraft.action.CharacterAction;
import co.elberio.PathCraft.character.CharacterActions;
import co.elberio.PathCraft.character.CharacterEvents;
import co.elberio.PathCraft.character.PlayerCharacter;
import co.elberio.PathCraft.model.ActiveBuff;
import co.elberio.PathCraft.rules.DurationText;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import org.lwjgl.glfw.GLFW;

/**
 * Everything the character can act on, grouped by kind, with the action bar
 * below it to drag entries into. Clicking an entry uses it; the list also
 * shows the active buffs.
 */
public final class ActionListScreen extends PageScreen {

    /**
     * Keyed by line identity rather than equality, so two lines with the same content still
     * resolve to their own ids; rebuilt from scratch on every build().
     */
    private final Map<LineList.Line, String> ids = new IdentityHashMap<>();
    private int barX;
    private int barY;
    /** The action pressed on, which becomes a drag once the mouse moves. */
    private String pressed;
    /**
     * The bar index the press started on, or -1 when the press came from the list; release uses it
     * to swap or remove.
     */
    private int pressedSlot = -1;
    private double pressX;
    private double pressY;
    /**
     * Becomes true only once the cursor has moved more than 4 pixels from the press point.
     */
    private boolean dragging;

    public ActionListScreen() {
        super(Component.m_237115_("pathcraft.screen.actions_title"));
    }

    @Override
    protected void layout() {
        // At least 40 pixels high, leaving 70 pixels at the bottom for the bar strip and the
        // buttons.
        contentHeight = Math.max(40, f_96544_ - top - 70);

        // 91 is half of the 182-pixel strip sprite that ActionBarHud.draw blits, so the strip is
        // centred horizontally.
        barX = f_96543_ / 2 - 91;
        barY = f_96544_ - 60;
        // One nine-slot strip; the arrows turn to the others.
        m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> ActionBarHud.turn(-1))
                .m_252987_(barX - 40, barY + 2, 18, 18).m_253136_());
        // The strip is 182 wide, so barX + 186 leaves a 4-pixel gap; the left arrow sits further
        // out to clear the strip number drawn to its left.
        m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> ActionBarHud.turn(1))
                .m_252987_(barX + 186, barY + 2, 18, 18).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("pathcraft.screen.actions_fill"), b -> fill())
                .m_252987_(f_96543_ / 2 - 104, f_96544_ - 26, 100, 18).m_253136_());
        m_142416_(Button.m_253074_(CommonComponents.f_130655_, b -> m_7379_())
                .m_252987_(f_96543_ / 2 + 4, f_96544_ - 26, 100, 18).m_253136_());
    }

    @Override
    protected void build() {
        // Cleared first so lines from a previous build cannot still resolve to ids; with no
        // player, the page stays empty.
        ids.clear();
        Player player = Minecraft.m_91087_().f_91074_;
        if (player == null) {
            return;
        }
        List<CharacterAction> actions = ActionList.of(player);

        page.dim(Component.m_237115_("pathcraft.screen.actions_hint"));
        if (actions.isEmpty()) {
            page.dim(Component.m_237115_("pathcraft.screen.actions_none"));
        }

        // Groups appear in enum order, and groups with nothing in them get no heading.
        for (ActionIds.Group group : ActionIds.Group.values()) {
            List<CharacterAction> mine = actions.stream()
                    .filter(a -> a.group() == group)
                    .sorted(order())
                    .toList();
            if (mine.isEmpty()) {
                continue;
            }
            page.heading(Component.m_237115_("pathcraft.screen.actions_group."
                    + group.name().toLowerCase(Locale.ROOT)));
            for (CharacterAction action : mine) {
                String id = action.id();
                page.tableRow(List.of(
                        new LineList.Cell(ActionView.name(id), 22),
                        new LineList.Cell(Component.m_237113_(state(action)), contentWidth - 74)),
                        (g, font, x, y) -> ActionView.drawIcon(g, font, id, x, y),
                        action.on(), () -> take(id), null)
                        .detail(detail(action));
                // Links the row just added to its id, which is how actionAt turns a line under the
                // cursor into an action.
                ids.put(lastLine(), id);
            }
        }

        // Active buffs, soonest to expire first.
        PlayerCharacter character = CharacterEvents.of(player);
        // Only buffs active at the current world time are shown, and they are sorted by their end
        // tick, so the one ending first is listed first.
        long now = player.m_9236_().m_46467_();
        List<ActiveBuff> buffs = character.buffs().stream().filter(b -> b.activeAt(now))
                .sorted(Comparator.comparingLong(ActiveBuff::until)).toList();
        if (!buffs.isEmpty()) {
            page.blank().heading(Component.m_237115_("pathcraft.screen.buffs"));
            for (ActiveBuff buff : buffs) {
                page.text(Component.m_237113_(Names.spell(buff.spell()) + "  -  "
                        + DurationText.format(buff.until() - now) + " left (level "
                        + buff.casterLevel() + ")"))
                        .detail(Info.spell(buff.spell()));
            }
        }
    }

    private LineList.Line lastLine() {
        return page.last();
    }

    /**
     * Lower levels first, so cantrips (level 0) come before level 1 spells; equal levels are
     * ordered by display name.
     */
    private static Comparator<CharacterAction> order() {
        return Comparator.<CharacterAction>comparingInt(CharacterAction::level)
                .thenComparing(a -> ActionView.name(a.id()).getString());
    }

    /** The right column: level, charges, on/off. */
    private static String state(CharacterAction action) {
        // For a level 2 spell with 1 of 3 uses left, this gives "level 2  1/3"; a negative uses
        // value means the action has no charges and adds nothing.
        StringBuilder out = new StringBuilder();
        if (action.kind() == ActionIds.Kind.SPELL) {
            out.append(action.level() == 0 ? "cantrip" : "level " + action.level());
        }
        if (action.uses() >= 0) {
            out.append(out.length() > 0 ? "  " : "").append(action.uses())
                    .append("/").append(action.max());
        }
        if (action.kind() == ActionIds.Kind.TOGGLE) {
            out.append(action.on() ? "on" : "off");
        }
        return out.toString();
    }

    private static List<Component> detail(CharacterAction action) {
        // Copied into a new list so the unusable note is not added to the list ActionView.detail
        // returned.
        List<Component> lines = new ArrayList<>(ActionView.detail(action.id()));
        if (!action.usable()) {
            lines.add(Component.m_237115_("pathcraft.screen.actions_unusable"));
        }
        return lines;
    }

    /** Use an action; close the screen unless it is a toggle, an order or the
     *  companions entry. */
    private void take(String id) {
        // Either opens the companions screen or sends the use to the server; for the other kinds
        // that leave this screen open, the player keeps working in the list.
        ActionBarHud.take(id);
        ActionIds.Kind kind = ActionIds.kindOf(id).orElse(null);
        if (kind != ActionIds.Kind.TOGGLE && kind != ActionIds.Kind.ORDER
                && kind != ActionIds.Kind.COMPANIONS) {
            m_7379_();
        }
    }

    /** Write a bar slot locally and tell the server. */
    static void setSlot(int index, String id) {
        // The local copy is written first so the strip redraws right away; the server gets the
        // same slot and id in a SET_BAR message.
        Player player = Minecraft.m_91087_().f_91074_;
        if (player == null || !ActionBar.valid(index)) {
            return;
        }
        CharacterEvents.of(player).setActionBar(index, id);
        CompoundTag data = new CompoundTag();
        data.m_128405_("slot", index);
        data.m_128359_("id", id);
        Actions.send(CharacterActions.Action.SET_BAR, data);
    }

    /** Put actions that are not on the bar yet into the empty slots of the
     *  visible strip. Filled slots are never touched. */
    private void fill() {
        Player player = Minecraft.m_91087_().f_91074_;
        if (player == null) {
            return;
        }
        List<String> bar = CharacterEvents.of(player).actionBar();
        // Orders are left off the bar.
        List<CharacterAction> free = ActionList.of(player).stream()
                .filter(a -> !bar.contains(a.id()) && a.kind() != ActionIds.Kind.ORDER)
                .sorted(Comparator.comparingInt((CharacterAction a) -> rank(a.group()))
                        .thenComparing(Comparator.comparingInt(CharacterAction::level).reversed()))
                .toList();

        // next walks the free list. With empty slots 2 and 5 and three free actions, the first two
        // actions fill those slots and the third is left off.
        int next = 0;
        for (int slot = 0; slot < ActionBar.SLOTS && next < free.size(); slot++) {
            int index = ActionBar.index(ActionBarHud.page(), slot);
            if (bar.get(index).isEmpty()) {
                setSlot(index, free.get(next++).id());
            }
        }
    }

    /** Runs the fill button's logic. */
    void debugFill() {
        // Same path as the fill button, including its no-player check.
        fill();
    }

    /** Fill order: abilities, spells, toggles, items, companions. */
    private static int rank(ActionIds.Group group) {
        // Lower rank fills first; within a group, fill's comparator puts higher levels first.
        return switch (group) {
            case ABILITIES -> 0;
            case SPELLS -> 1;
            case TOGGLES -> 2;
            case ITEMS -> 3;
            case COMPANIONS -> 4;
        };
    }

    /* --------------------------------------------------------- the bar below */

    /** The bar slot under the cursor, or -1. */
    private int slotAt(double mouseX, double mouseY) {
        // The hit area is the 180 pixels inside the strip's 1-pixel border. For example, mouseX =
        // barX + 45 gives (45 - 1) / 20 = 2, so slot 2.
        if (mouseY < barY + 1 || mouseY >= barY + 21
                || mouseX < barX + 1 || mouseX >= barX + 181) {
            return -1;
        }
        return Math.min(8, (int) ((mouseX - barX - 1) / 20));
    }

    /** The id of the list line under the cursor, or null. */
    private String actionAt(double mouseX, double mouseY) {
        // Headings, hints and buff lines have no entry in ids, so they yield null.
        LineList.Line line = page.lineAt(mouseX, mouseY, left, top, contentWidth, contentHeight);
        return line == null ? null : ids.get(line);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Right-clicking a bar slot empties it, and a left press on a filled slot starts a press
        // that remembers its source slot; a press on an empty slot falls through to the list
        // check.
        int slot = slotAt(mouseX, mouseY);
        Player player = Minecraft.m_91087_().f_91074_;
        if (slot >= 0 && player != null) {
            int index = ActionBar.index(ActionBarHud.page(), slot);
            if (button == 1) {
                setSlot(index, "");
                return true;
            }
            String id = CharacterEvents.of(player).actionBar().get(index);
            if (button == 0 && !id.isEmpty()) {
                pressed = id;
                pressedSlot = index;
                pressX = mouseX;
                pressY = mouseY;
                dragging = false;
                return true;
            }
        }
        // A press on a line may become a drag to the bar; a release without
        // moving is a click.
        String id = button == 0 ? actionAt(mouseX, mouseY) : null;
        if (id != null) {
            pressed = id;
            pressedSlot = -1;
            pressX = mouseX;
            pressY = mouseY;
            dragging = false;
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Movement is measured as the sum of the x and y distances: moving 3 right and 2 down
        // gives 5, which starts a drag.
        if (pressed != null && !dragging
                && Math.abs(mouseX - pressX) + Math.abs(mouseY - pressY) > 4) {
            dragging = true;
        }
        // While a press is held, every drag event is consumed so the list below does not scroll.
        return pressed != null || super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // The press state is cleared before acting, so a failing drop cannot leave a stale press
        // behind.
        if (pressed != null && button == 0) {
            String id = pressed;
            int from = pressedSlot;
            pressed = null;
            pressedSlot = -1;
            if (!dragging) {
                take(id);
                return true;
            }
            dragging = false;
            int slot = slotAt(mouseX, mouseY);
            Player player = Minecraft.m_91087_().f_91074_;
            if (slot >= 0 && player != null) {
                int to = ActionBar.index(ActionBarHud.page(), slot);
                // Read before the overwrite so a bar-to-bar drop swaps. Dragging A from slot 1
                // onto B in slot 4 leaves A in 4 and B in 1; a drop from the list just overwrites.
                String there = CharacterEvents.of(player).actionBar().get(to);
                setSlot(to, id);
                if (from >= 0 && from != to) {
                    setSlot(from, there);
                }
            } else if (from >= 0) {
                setSlot(from, ""); // dropped outside: removed
            }
            // Rebuilt so the list reflects the new bar.
            rebuild();
            return true;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // A number key over a row puts that action into the matching slot of the visible strip.
        if (keyCode >= GLFW.GLFW_KEY_1 && keyCode <= GLFW.GLFW_KEY_9) {
            Minecraft minecraft = Minecraft.m_91087_();
            // Key events carry no cursor position, so it is taken from the mouse handler and
            // scaled by the ratio between the screen's size and the window's size.
            double mx = minecraft.f_91067_.m_91589_() * f_96543_ / minecraft.m_91268_().m_85443_();
            double my = minecraft.f_91067_.m_91594_() * f_96544_ / minecraft.m_91268_().m_85444_();
            String id = actionAt(mx, my);
            if (id != null) {
                // GLFW key codes for 1 to 9 are consecutive, so key 3 maps to slot 2 of the
                // visible strip.
                setSlot(ActionBar.index(ActionBarHud.page(), keyCode - GLFW.GLFW_KEY_1), id);
                return true;
            }
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Over the bar, or with Ctrl held, the wheel turns the strip; otherwise it scrolls the list.
        if (slotAt(mouseX, mouseY) < 0 && !Screen.m_96637_()) {
            return super.m_6050_(mouseX, mouseY, delta);
        }
        // Scrolling up turns back one strip, and scrolling down turns forward one.
        ActionBarHud.turn(delta > 0 ? -1 : 1);
        return true;
    }

    /* ------------------------------------------------------------- drawing */

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The list is drawn first so the strip, highlight, tooltip and dragged icon appear on top
        // of it.
        super.m_88315_(g, mouseX, mouseY, partialTick);

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) {
            return;
        }
        ActionBarHud.draw(g, minecraft, barX, barY, ActionBarHud.page(), false);
        // Strip 1 gets the hotkey label because the number keys fire only the first strip
        // (ActionBarHud.use uses page 0); the other strips get the wheel label.
        g.m_280653_(f_96547_,
                Component.m_237110_(ActionBarHud.page() == 0
                                ? "pathcraft.screen.actions_hotkey_page"
                                : "pathcraft.screen.actions_wheel_page",
                        ActionBarHud.page() + 1),
                barX + 91, barY - 10, 0xFFC0C0C0);

        int slot = slotAt(mouseX, mouseY);
        if (slot >= 0) {
            // Uses the same 3-pixel inset and 20-pixel step that ActionBarHud.draw uses to place
            // the icons.
            g.m_280509_(barX + 3 + slot * 20, barY + 3, barX + 19 + slot * 20, barY + 19, 0x60FFFFFF);
            String id = CharacterEvents.of(minecraft.f_91074_).actionBar()
                    .get(ActionBar.index(ActionBarHud.page(), slot));
            // No tooltip is drawn while dragging, so it does not cover the dragged icon.
            if (!id.isEmpty() && !dragging) {
                g.m_280666_(f_96547_, ActionView.detail(id), mouseX, mouseY);
            }
        }
        if (dragging && pressed != null) {
            // Offset by half the 16-pixel icon so it is centred on the cursor.
            ActionView.drawIcon(g, f_96547_, pressed, mouseX - 8, mouseY - 8);
        }
    }
}
