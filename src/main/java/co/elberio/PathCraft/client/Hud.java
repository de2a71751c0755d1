/*
 * Draws the in-game HUD panels and keeps one derived flag for them. refresh recounts whether
 * unspent character choices remain and stores the answer in choicesLeft. render reads that flag
 * while it draws each frame. render wraps the whole frame in a catch, so a failing panel stops
 * that frame's drawing without throwing. HudCorners.begin runs before any panel, so corner claims
 * start from zero each frame. Text lines are stacked down the screen by passing a running y
 * position from one panel to the next.
 */
package co.elberio.PathCraft.client;

import co.elberio.PathCraft.PathCraft;
import co.elberio.PathCraft.character.CharacterEvents;
import co.elberio.PathCraft.character.CharacterProgress;
import co.elberio.PathCraft.character.PlayerCharacter;
import co.elberio.PathCraft.character.ToggleService;
import co.elberio.PathCraft.data.PathCraftData;
import co.elberio.PathCraft.druid.ArmorLock;
import co.elberio.PathCraft.model.ActiveBuff;
import co.elberio.PathCraft.model.CharacterRules;
import co.elberio.PathCraft.model.LevelPlanner;
import co.elberio.PathCraft.rules.DangerBand;
import co.elberio.PathCraft.rules.DurationText;
import co.elberio.PathCraft.rules.Experience;
import co.elberio.PathCraft.rules.HudColour;
import co.elberio.PathCraft.rules.LootLevel;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * Small non-blocking HUD panels.
 */
public final class Hud {
    /**
     * Written by refresh and read by draw; volatile makes each write visible to readers on other
     * threads.
     */
    private static volatile boolean choicesLeft;
    /**
     * Set after the first logged draw failure so the error is logged only once; nothing shown here
     * resets it.
     */
    private static volatile boolean failed;
    /**
     * At most eight spells are listed at the right edge; any more are summed up in one extra line.
     */
    private static final int MAX_LISTED = 8;

    /** Recount derived state. */
    static void refresh(Player player) {
        try {
            count(player);
        } catch (RuntimeException e) {
            // Show no count rather than a wrong one.
            choicesLeft = false;
        }
        // Kept apart from the count's try, so a failed count still lets these run; a failure in
        // GreenEye skips MountReading.
        try {
            GreenEye.refresh(player);
            MountReading.refresh(player);
        } catch (RuntimeException re) {
            // Non-fatal refresh work.
        }
    }

    /**
     * Sets the flag to true when any unspent entry reports a choice; with no sheet the flag
     * becomes false.
     */
    private static void count(Player player) {
        PlayerCharacter character = CharacterEvents.of(player);
        boolean any = false;
        if (character.sheet() != null) {
            for (LevelPlanner.Unspent u : LevelPlanner.unspent(
                    character.sheet(), PathCraftData.characters(), false)) {
                // The non-short-circuit OR still visits every entry, and the result only goes from
                // false to true.
                any |= u.any();
            }
        }
        // Assigned once at the end, so a reader never sees a half-counted value.
        choicesLeft = any;
    }

    static void render(GuiGraphics g, int width, int height) {
        // Any RuntimeException from a panel ends this frame's drawing and is logged only the first
        // time.
        try {
            draw(g, width, height);
        } catch (RuntimeException e) {
            if (!failed) {
                PathCraft.LOGGER.error("Could not draw the HUD", e);
                failed = true;
            }
        }
    }

    private static void draw(GuiGraphics g, int width, int height) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Nothing while the GUI is hidden, the player spectates or a screen is open.
        if (minecraft.f_91066_.f_92062_ || minecraft.f_91074_ == null
                || minecraft.f_91074_.m_5833_() || minecraft.f_91080_ != null) {
            return;
        }
        PlayerCharacter character = CharacterEvents.of(minecraft.f_91074_);
        Font font = minecraft.f_91062_;

        // Reset this frame's corner claims.
        HudCorners.begin();
        // Drawn before the sheet check, so the cast display and lock label also show for a player
        // without a sheet.
        CastHud.draw(g, minecraft, width, height);
        drawLockLabel(g, minecraft, width, height);

        // Without a sheet, only the prompt naming the character key is shown and every other panel
        // is skipped.
        if (!character.hasSheet()) {
            Component prompt = Component
                    .m_237110_("pathcraft.hud.commoner", Keys.CHARACTER.m_90863_());
            g.m_280653_(font, prompt, width / 2, 4, 0xFFAAAAAA);
            return;
        }

        int level = character.characterLevel();
        long xp = character.xp();
        long floor = Experience.xpForLevel(level);
        long next = Experience.xpForLevel(level + 1);
        // The bar counts as full at the level cap or when the next threshold is not above the
        // current one, which also keeps the division below from using zero or a negative span.
        boolean capped = level >= CharacterRules.LEVEL_CAP || next <= floor;

        // XP bar and line at the top.
        double fraction = capped ? 1.0 : Math.max(0.0,
                Math.min(1.0, (double) (xp - floor) / (next - floor)));
        int barWidth = 110;
        // Centres the bar; a screen 400 wide gives left 145.
        int left = (width - barWidth) / 2;
        // The backdrop reaches one pixel past the fill on every side (rows 14 to 19 against 15 to
        // 18).
        g.m_280509_(left - 1, 14, left + barWidth + 1, 19, 0xC0000000);
        g.m_280509_(left, 15, left + (int) (barWidth * fraction), 18, 0xFF6AB04C);
        Component line = capped
                ? Component.m_237110_("pathcraft.hud.level_max", level)
                : Component.m_237110_("pathcraft.hud.xp", level,
                        String.format(Locale.ROOT, "%,d", xp),
                        String.format(Locale.ROOT, "%,d", next));
        g.m_280653_(font, line, width / 2, 4, 0xFFFFFFFF);

        Set<String> on = character.toggles();
        // Status lines start just under the bar, and each drawn line moves the next one down 10
        // pixels.
        int lineY = 21;
        if (!on.isEmpty()) {
            MutableComponent names = Component.m_237119_();
            for (String key : on) {
                names = names.m_7220_(names.m_7360_().isEmpty()
                        ? Component.m_237119_() : Component.m_237113_(", ")).m_7220_(ToggleService.name(key));
            }
            g.m_280653_(font,
                    Component.m_237110_("pathcraft.hud.actives", names),
                    width / 2, lineY, 0xFFE8B84A);
            lineY += 10;
        }
        if (character.tollStacks() > 0) {
            // Ticks become whole seconds shown as m:ss, so 2500 ticks is 125 seconds, shown as
            // 2:05.
            int seconds = character.tollTicks() / 20;
            g.m_280653_(font,
                    Component.m_237110_("pathcraft.hud.toll", character.tollStacks(),
                            String.format(Locale.ROOT, "%d:%02d",
                                    seconds / 60, seconds % 60)),
                    width / 2, lineY, Palette.of(HudColour.EMPTY));
            lineY += 10;
        }
        // Only the first value the map yields is shown, so which one depends on the map's
        // iteration order.
        if (!character.fallen().isEmpty()) {
            g.m_280653_(font,
                    Component.m_237110_("pathcraft.hud.fallen",
                            Component.m_237115_(character.fallen().values().iterator().next())),
                    width / 2, lineY, 0xFFD05050);
            lineY += 10;
        }
        for (String classId : ArmorLock.lockedClasses(minecraft.f_91074_)) {
            // Remaining ticks are clamped at zero before conversion; locked until 12000 at time
            // 10000 leaves 2000 ticks, shown as 1:40.
            long seconds = Math.max(0L, character.lockedUntil(classId)
                    - minecraft.f_91074_.m_9236_().m_46467_()) / 20;
            g.m_280653_(font,
                    Component.m_237110_("pathcraft.hud.armor_lock",
                            Names.of("class", classId),
                            String.format(Locale.ROOT, "%d:%02d", seconds / 60,
                                    seconds % 60)),
                    width / 2, lineY, 0xFFD0A050);
            lineY += 10;
        }
        // Kind 0 shows nothing, 1 picks the area text, and any other value picks the structure
        // text.
        int danger = DangerReading.kind();
        if (danger != 0) {
            // A level below 1 is compared as 1.
            DangerBand band = DangerBand.of(DangerReading.level(), Math.max(1, level));
            g.m_280653_(font,
                    Component.m_237110_(danger == 1 ? "pathcraft.hud.danger.area"
                            : "pathcraft.hud.danger.structure",
                            DangerReading.level(), band.icon()),
                    width / 2, lineY, Palette.of(band));
            lineY += 10;
        }
        int pending = CharacterProgress.pendingLevels(character);
        // Both panels get 0 when nothing is pending and no choices remain, otherwise 1. Each
        // returns the y for the next line.
        lineY = SenseHud.draw(g, minecraft, width, height, lineY,
                pending <= 0 && !choicesLeft ? 0 : 1);
        lineY = ResourceHud.draw(g, minecraft, width, height, lineY,
                pending <= 0 && !choicesLeft ? 0 : 1);
        GreenEye.draw(g, width, height);
        MountReading.draw(g, width, height);
        drawSpellsOn(g, minecraft, character, width, height);
        PartyFrames.draw(g, minecraft);
        // A pending level-up takes precedence, so at most one reminder is drawn, at the final
        // stacked position.
        if (pending > 0) {
            g.m_280653_(font, Component.m_237110_("pathcraft.hud.pending",
                    Keys.CHARACTER.m_90863_()),
                    width / 2, lineY, 0xFFE0C060);
        } else if (choicesLeft) {
            g.m_280653_(font, Component.m_237110_("pathcraft.hud.choices",
                    Keys.CHARACTER.m_90863_()),
                    width / 2, lineY, 0xFFE0C060);
        }
    }

    /** Names the lock on the block under the crosshair, with its DC. */
    private static void drawLockLabel(GuiGraphics g, Minecraft minecraft, int width, int height) {
        if (!(minecraft.f_91077_ instanceof BlockHitResult hit)
                || hit.m_6662_() != HitResult.Type.BLOCK) {
            return;
        }
        int dc = LockMarks.dcAt(hit.m_82425_());
        // A DC of zero or less means no lock label is shown.
        if (dc > 0) {
            Component name = Component.m_237115_(
                    "pathcraft.lock." + LootLevel.lockName(dc));
            // Below centre: name, then the DC.
            g.m_280653_(minecraft.f_91062_,
                    Component.m_237110_("pathcraft.hud.lock", name, dc),
                    width / 2, height / 2 + 14, 0xFFE8C860);
        }
    }

    /** Active spells on the player, at the right edge, soonest to end first. */
    private static void drawSpellsOn(GuiGraphics g, Minecraft minecraft,
            PlayerCharacter character, int width, int height) {
        // With no level loaded, time counts as 0.
        long now = minecraft.f_91073_ == null ? 0 : minecraft.f_91073_.m_46467_();
        // Sorting by end time lists the soonest-ending spell first, so the cut at MAX_LISTED drops
        // the longest-lasting ones.
        List<ActiveBuff> active = character.buffs().stream()
                .filter(b -> b.activeAt(now))
                .sorted(Comparator.comparingLong(ActiveBuff::until))
                .toList();
        if (active.isEmpty()) {
            return;
        }
        int shown = Math.min(active.size(), MAX_LISTED);
        // Centres the list vertically at 10 pixels per row, with one extra row when some are
        // hidden; 10 active spells give 9 rows and y = height/2 - 45.
        int y = height / 2 - (shown + (active.size() > shown ? 1 : 0)) * 5;
        for (int i = 0; i < shown; i++) {
            ActiveBuff buff = active.get(i);
            long left = buff.until() - now;
            // A spell with 200 ticks or fewer left switches to the ending colour.
            int colour = Palette.of(left <= 200 ? HudColour.BUFF_ENDING : HudColour.BUFF);
            String line = Names.spell(buff.spell()) + "  " + DurationText.format(left);
            // Right-aligned 4 pixels from the edge by subtracting the text's width.
            g.m_280488_(minecraft.f_91062_, line,
                    width - 4 - minecraft.f_91062_.m_92895_(line), y, colour);
            y += 10;
        }
        if (active.size() > shown) {
            // Counts the hidden spells, so 10 active with 8 shown reports 2.
            Component more = Component.m_237110_("pathcraft.hud.more_spells",
                    active.size() - shown);
            g.m_280430_(minecraft.f_91062_, more,
                    width - 4 - minecraft.f_91062_.m_92852_(more), y, 0xFF8899AA);
        }
    }

    /**
     * Only static members; no instances.
     */
    private Hud() {}
}
