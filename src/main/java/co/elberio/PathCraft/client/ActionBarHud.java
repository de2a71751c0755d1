package co.elberio.PathCraft.client;

import co.elberio.PathCraft.action.ActionBar;
import co.elberio.PathCraft.action.ActionIds;
import co.elberio.PathCraft.action.ActionList;
import co.elberio.PathCraft.action.ActionWheel;
import co.elberio.PathCraft.action.CharacterAction;
import co.elberio.PathCraft.character.CharacterActions;
import co.elberio.PathCraft.character.CharacterEvents;
import co.elberio.PathCraft.character.PlayerCharacter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The action wheel on the HUD: a column of action-bar slots around the
 * selected one, drawn with the vanilla widget sprite.
 *
 * <p>Number keys fire the slots of the first strip; the use key fires
 * whichever slot the wheel is pointing at. The wheel keys and Ctrl+scroll
 * turn the selection.
 */
@Mod.EventBusSubscriber(modid = "pathcraft", value = Dist.CLIENT)
public final class ActionBarHud {

    /**
     * The vanilla widget sheet. The 24x24 region at (0, 22) frames the selected slot, and the
     * 182x22 region at (0, 0) is the nine-slot strip.
     */
    private static final ResourceLocation WIDGETS =
            new ResourceLocation("textures/gui/widgets.png");
    /** Ticks the cast-flash lasts. */
    private static final int FLASH_TICKS = 8;

    /** How many slots are shown on each side of the selection. */
    static final int RADIUS = 2;
    /** Pixels between the slot rows. */
    static final int ROW = 20;

    /** The visible strip (0-based). */
    private static int page;
    /** Which slot the wheel is pointing at. */
    private static int selected;
    /**
     * Counts client ticks, not world time. Cast-flashes are timed on this counter, while cooldowns
     * are compared against the world's game time.
     */
    private static long ticks;
    private static final long[] FLASHED = new long[ActionBar.SIZE]; // tick at which each slot's cast-flash ends
    /** The player's actions by id, refreshed a few times a second. */
    private static Map<String, CharacterAction> actions = Map.of();

    static int page() {
        return page;
    }

    /** Turn the visible strip by the given number of pages. */
    static void turn(int by) {
        page = ActionBar.turn(page, by);
    }

    /** The latest snapshot of the player's actions, keyed by id. */
    static Map<String, CharacterAction> actions() {
        return actions;
    }

    /**
     * The slot the wheel points at, settled onto the bar; negative when there
     * is nothing to point at.
     */
    static int selected(List<String> bar) {
        return ActionWheel.settle(bar, selected);
    }

    /** Turn the selection by the given number of steps. */
    static void rotate(int by) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) return;
        int next = ActionWheel.rotate(CharacterEvents.of(minecraft.f_91074_).actionBar(), selected, by);
        // A negative result means there is nothing to turn to, so the previous selection is kept
        // as it is.
        if (next >= 0) selected = next;
    }

    /**
     * Whether the wheel should be on screen at all. Shared by the renderer and
     * the scroll handler, so scrolling only turns the wheel while it is shown.
     */
    static boolean shown(Minecraft minecraft) {
        if (minecraft.f_91066_.f_92062_ || minecraft.f_91074_ == null
                || minecraft.f_91074_.m_5833_()) return false;
        PlayerCharacter pc = CharacterEvents.of(minecraft.f_91074_);
        // An empty id marks an empty slot. A bar whose ids are all empty hides the wheel and also
        // stops Ctrl+scroll from turning it.
        return pc.hasSheet() && pc.actionBar().stream().anyMatch(id -> !id.isEmpty());
    }

    /** A hotbar key fired this tick: act on slot N of the first strip. */
    static void use(int slot) {
        useAt(ActionBar.index(0, slot));
    }

    /** The use key fired: cast whatever the wheel is pointing at. */
    static void useSelected() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) return;
        int at = selected(CharacterEvents.of(minecraft.f_91074_).actionBar());
        if (at >= 0) useAt(at);
    }

    private static void useAt(int index) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Presses are dropped while a screen is open. Indexes that ActionBar rejects are dropped
        // before the bar is read.
        if (minecraft.f_91074_ == null || minecraft.f_91080_ != null || !ActionBar.valid(index)) return;
        String id = CharacterEvents.of(minecraft.f_91074_).actionBar().get(index);
        if (id.isEmpty()) return;
        // Example: used at tick 100, the flash ends at 108. It is drawn while this value exceeds
        // ticks, which is from tick 100 through tick 107.
        FLASHED[index] = ticks + FLASH_TICKS;
        take(id);
    }

    /** Use an action: the companions entry opens its screen, anything else is
     *  sent to the server. */
    static void take(String id) {
        // An id with no known kind gives null here, which never equals COMPANIONS, so such ids go
        // to the server.
        if (ActionIds.kindOf(id).orElse(null) == ActionIds.Kind.COMPANIONS) {
            Minecraft.m_91087_().m_91152_(new CompanionScreen());
            return;
        }
        CompoundTag data = new CompoundTag();
        data.m_128359_("id", id);
        Actions.send(CharacterActions.Action.USE_ACTION, data);
    }

    @SubscribeEvent
    public static void onTick(TickEvent.ClientTickEvent event) {
        // Only the END phase counts, so ticks advances once per client tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        ticks++;
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) {
            // With no player, the snapshot is dropped so the next session does not show stale
            // actions.
            actions = Map.of();
            return;
        }
        // The snapshot refreshes every 4th tick. If the same id is listed twice, putIfAbsent keeps
        // the first entry.
        if (ticks % 4 == 0) {
            try {
                Map<String, CharacterAction> now = new HashMap<>();
                for (CharacterAction a : ActionList.of(minecraft.f_91074_)) now.putIfAbsent(a.id(), a);
                actions = now;
            } catch (RuntimeException e) {
                // A failure while listing must not break the HUD; show no
                // actions until the next refresh.
                actions = Map.of();
            }
        }
        // Each loop repeats while the key keeps returning true, so several presses queued in one
        // tick each fire once.
        for (int i = 0; i < ActionBar.SLOTS; i++) {
            while (Keys.ACTION_SLOTS[i].m_90859_()) use(i);
        }
        while (Keys.USE_SELECTED.m_90859_()) useSelected();
        while (Keys.WHEEL_NEXT.m_90859_()) rotate(1);
        while (Keys.WHEEL_BACK.m_90859_()) rotate(-1);
    }

    /** Ctrl+scroll turns the wheel, only while the wheel itself is on screen. */
    @SubscribeEvent
    public static void onScroll(InputEvent.MouseScrollingEvent event) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Scrolling is taken only with no screen open, the modifier held and the wheel shown.
        // Otherwise it falls through to normal handling.
        if (minecraft.f_91080_ != null || !Screen.m_96637_() || !shown(minecraft)) return;
        // Scrolling up steps the selection back. The event is cancelled so the same scroll is not
        // also handled elsewhere.
        rotate(event.getScrollDelta() > 0 ? -1 : 1);
        event.setCanceled(true);
    }

    static void render(ForgeGui gui, GuiGraphics g, float partialTick, int width, int height) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (!shown(minecraft)
                || (!gui.shouldDrawSurvivalElements() && !minecraft.f_91074_.m_7500_())) return;
        int x = 4;
        // The wheel is anchored on the left edge, a little above the vertical centre.
        int y = height / 2 - 28;
        drawWheel(g, minecraft, x, y);
    }

    /**
     * The wheel: the selected slot in the hotbar's selection frame, with
     * {@link #RADIUS} dimmed slots above and below it, plus the selected
     * action's name and state.
     */
    static void drawWheel(GuiGraphics g, Minecraft minecraft, int x, int y) {
        List<String> bar = CharacterEvents.of(minecraft.f_91074_).actionBar();
        int at = selected(bar);
        if (at < 0) return;     // nothing to point at
        // The settled index is written back, so the next rotate starts from a slot that actually
        // exists on the bar.
        selected = at;
        // Entry RADIUS is the selection, with RADIUS entries on either side of it. A negative
        // entry means that row has no slot.
        int[] rows = ActionWheel.window(bar, at, RADIUS);
        long now = minecraft.f_91073_ == null ? 0 : minecraft.f_91073_.m_46467_();
        int iconX = x + 11;

        // A translucent backing behind the column of slots.
        int pad = 3;
        // With RADIUS 2 and ROW 20, the backing runs from y - 43 to y + 59, covering all five rows
        // plus the padding.
        g.m_280509_(iconX - pad, y - RADIUS * ROW - pad, iconX + 16 + pad, y + RADIUS * ROW + 16 + pad,
                0x30000000);
        g.m_280218_(WIDGETS, iconX - 4, y - 4, 0, 22, 24, 24);

        for (int r = 0; r < rows.length; r++) {
            if (rows[r] < 0) continue;
            int distance = Math.abs(r - RADIUS);
            // Example: r = 0 gives distance 2 and sy = y - 40. r = 2 is the selection itself at sy
            // = y.
            int sy = y + (r - RADIUS) * ROW;
            String id = bar.get(rows[r]);
            drawSlot(g, minecraft, id, rows[r], iconX, sy, now);
            if (distance > 0) {     // the slots around the selection are dimmed; the selection is not
                g.m_280509_(iconX, sy, iconX + 16, sy + 16,
                        distance == 1 ? 0x50000000 : 0x98000000);
            }
            // Number of the hotkey that fires it.
            if (rows[r] < 9) {
                String number = String.valueOf(rows[r] + 1);
                g.m_280056_(minecraft.f_91062_, number, x, sy + 4,
                        distance == 0 ? 0xFFE0E0E0 : 0xFF808080, true);
            }
        }

        // The selected action's name and state.
        String id = bar.get(at);
        CharacterAction action = actions.get(id);
        g.m_280614_(minecraft.f_91062_, ActionView.name(id),
                iconX + 23, y + 1,
                action != null && !action.usable() ? 0xFFA0A0A0 : 0xFFFFFFFF, true);
        String state = state(action, now);
        if (!state.isEmpty()) {
            g.m_280614_(minecraft.f_91062_, Component.m_237113_(state),
                    iconX + 23, y + 10, 0xFFB0B0B0, true);
        }
    }

    /** The selection's state on one line: level, charges, whether it is on,
     *  and the seconds left until it is ready. */
    private static String state(CharacterAction action, long now) {
        if (action == null) return "";
        StringBuilder out = new StringBuilder();
        if (action.kind() == ActionIds.Kind.SPELL) {
            out.append(action.level() == 0 ? "cantrip" : "level " + action.level());
        }
        if (action.uses() >= 0) out.append(out.length() > 0 ? "  " : "")
                .append(action.uses()).append("/").append(action.max());
        if (action.on()) out.append(out.length() > 0 ? "  " : "").append("on");
        if (action.readyAt() > now) out.append(out.length() > 0 ? "  " : "")
                .append((action.readyAt() - now + 19) / 20).append("s");
        return out.toString();
    }

    /** Draw one nine-slot strip of the bar in the hotbar sprite, with the
     *  strip's number to its left. */
    static void draw(GuiGraphics g, Minecraft minecraft, int x, int y, int shown, boolean keys) {
        List<String> bar = CharacterEvents.of(minecraft.f_91074_).actionBar();
        g.m_280218_(WIDGETS, x, y, 0, 0, 182, 22);
        long now = minecraft.f_91073_ == null ? 0 : minecraft.f_91073_.m_46467_();
        for (int i = 0; i < ActionBar.SLOTS; i++) {
            int index = ActionBar.index(shown, i);
            String id = bar.get(index);
            if (id.isEmpty()) continue;
            drawSlot(g, minecraft, id, index, x + 3 + i * 20, y + 3, now);
        }
        String number = String.valueOf(shown + 1);
        // The strip number is right-aligned 4 pixels to the left of the strip.
        g.m_280056_(minecraft.f_91062_, number, x - 4 - minecraft.f_91062_.m_92895_(number),
                y + 7, 0xFFC0C0C0, true);
    }

    private static void drawSlot(GuiGraphics g, Minecraft minecraft, String id,
                                 int index, int sx, int sy, long now) {
        CharacterAction action = actions.get(id);
        ActionView.drawIcon(g, minecraft.f_91062_, id, sx, sy);
        // Unknown or unusable actions are darkened.
        if (action == null || !action.usable()) {
            g.m_280509_(sx, sy, sx + 16, sy + 16, 0x80000000);
        }
        // Cooldown: a light overlay that shrinks as the action gets ready.
        if (action != null && action.readyAt() > now) {
            float left = Math.min(1f, (float) (action.readyAt() - now)
                    / Math.max(1L, action.cooldown()));
            g.m_280509_(sx, sy + (int) Math.floor(16 * (1 - left)), sx + 16, sy + 16, 0x80FFFFFF);
        }
        // An action that is on gets an outline.
        if (action != null && action.on()) {
            g.m_280637_(sx - 1, sy - 1, 18, 18, 0xFFFFD040);
        }
        if (action != null && action.uses() >= 0) {
            String count = String.valueOf(action.uses());
            g.m_280056_(minecraft.f_91062_, count, sx + 17 - minecraft.f_91062_.m_92895_(count),
                    sy + 9, action.uses() > 0 ? 0xFFFFFFFF : 0xFFFF6060, true);
        }
        // A used slot flashes white and fades out.
        if (FLASHED[index] > ticks) {
            // Example: 4 ticks left of 8 gives alpha 96. Alpha falls to 24 on the last tick before
            // the flash ends.
            int alpha = (int) (192L * (FLASHED[index] - ticks) / (float) FLASH_TICKS);
            g.m_280509_(sx, sy, sx + 16, sy + 16, alpha << 24 | 0xFFFFFF);
        }
    }

    private ActionBarHud() {}
}
