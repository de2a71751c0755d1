/*
 * Shows the alchemy lab's recipe options as a scrolling, clickable list, with a status area below
 * it. refresh builds one Row per menu option, pairing it with the refusal AlchemyLogic gives for
 * the current player and container, and skips the rebuild when a key of slot contents and skill is
 * unchanged. Drawing and clicks both find rows through rowAt, and scroll is the shared index of
 * the first visible row. A click on a makeable row sends the option's index and recipe as a button
 * id to the server. While the menu reports working, the status area shows a countdown and a
 * progress bar instead of recipe details.
 */
package co.elberio.PathCraft.client;

import co.elberio.PathCraft.alchemy.AlchemyLabMenu;
import co.elberio.PathCraft.alchemy.AlchemyLogic;
import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.model.AlchemyRecipeDef;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** The recipes the lab's ingredients allow. One click starts the work, then
 *  the screen shows its progress. */
public final class AlchemyLabScreen extends AbstractContainerScreen<AlchemyLabMenu> {

    /**
     * List geometry in pixels from the panel's top-left corner; ROWS rows of ROW pixels make the
     * list 80 pixels tall.
     */
    private static final int LIST_X = 34;
    private static final int LIST_Y = 20;
    private static final int LIST_W = 198;
    private static final int ROW = 16;
    private static final int ROWS = 5;

    /**
     * shown holds the key of the last build, and scroll is the index of the first visible row.
     */
    private List<Row> rows = List.of();
    private String shown = "";
    private int scroll;

    public AlchemyLabScreen(AlchemyLabMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        f_97726_ = AlchemyLabMenu.WIDTH;
        f_97727_ = AlchemyLabMenu.HEIGHT;
        f_97731_ = f_97727_ - 92;
        f_97729_ = 6;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // shown starts empty and a key always contains separators, so this first call always
        // builds the rows.
        refresh();
    }

    /** The rows are rebuilt only when the ingredients or the alchemy skill
     *  change, not every tick. */
    @Override
    protected void m_181908_() {
        super.m_181908_();
        refresh();
    }

    private void refresh() {
        StringBuilder key = new StringBuilder();
        // The key joins item and count of the first four container slots with '|', so any change
        // in those four slots forces a rebuild.
        for (int i = 0; i < 4; i++) {
            key.append(f_97732_.container().m_8020_(i).m_41720_())
                    .append(f_97732_.container().m_8020_(i).m_41613_()).append('|');
        }
        // The rows depend on our own skill too, which can change without any
        // ingredient changing.
        key.append(f_96541_ != null && f_96541_.f_91074_ != null
                ? (int) CharacterService.compiled(f_96541_.f_91074_).skillBonus("pathcraft:craft_alchemy")
                : 0);
        // The skill bonus is cast to int above, so a change below a whole point does not rebuild.
        if (key.toString().equals(shown)) return;
        shown = key.toString();

        List<Row> built = new ArrayList<>();
        // Without a player the list stays empty.
        if (f_96541_ != null && f_96541_.f_91074_ != null) {
            for (var option : f_97732_.options()) {
                built.add(new Row(option,
                        AlchemyLogic.refusal(f_96541_.f_91074_, option.recipe(), f_97732_.container())));
            }
        }
        this.rows = built;
        // Keeps scroll in range after the list changes: with 7 rows the maximum is 2, and if the
        // list shrinks to 3 rows, min gives -2 and max lifts it to 0.
        this.scroll = Math.max(0, Math.min(scroll, rows.size() - ROWS));
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        m_280072_(graphics, mouseX, mouseY);
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x = f_97735_;
        int y = f_97736_;
        graphics.m_280509_(x, y, x + f_97726_, y + f_97727_, 0xFF000000);
        graphics.m_280509_(x + 1, y + 1, x + f_97726_ - 1, y + f_97727_ - 1, 0xFFC6C6C6);
        graphics.m_280509_(x + 1, y + 1, x + f_97726_ - 1, y + 2, 0xFFFFFFFF);
        graphics.m_280509_(x + 1, y + 1, x + 2, y + f_97727_ - 1, 0xFFFFFFFF);

        // Each slot gets a one-pixel light border around a dark 16x16 well.
        for (Slot slot : f_97732_.f_38839_) {
            graphics.m_280509_(x + slot.f_40220_ - 1, y + slot.f_40221_ - 1,
                    x + slot.f_40220_ + 17, y + slot.f_40221_ + 17, 0xFF8B8B8B);
            graphics.m_280509_(x + slot.f_40220_, y + slot.f_40221_,
                    x + slot.f_40220_ + 16, y + slot.f_40221_ + 16, 0xFF2B2B2B);
        }

        graphics.m_280509_(x + LIST_X - 1, y + LIST_Y - 1,
                x + LIST_X + LIST_W + 1, y + LIST_Y + ROWS * ROW + 1, 0xFF373737);
        graphics.m_280509_(x + LIST_X, y + LIST_Y,
                x + LIST_X + LIST_W, y + LIST_Y + ROWS * ROW, 0xFF1B261B);

        Row hovered = rowAt(mouseX, mouseY);
        // Clip long labels to the list.
        graphics.m_280588_(x + LIST_X, y + LIST_Y,
                x + LIST_X + LIST_W, y + LIST_Y + ROWS * ROW);
        for (int i = 0; i < ROWS && scroll + i < rows.size(); i++) {
            Row row = rows.get(scroll + i);
            int ry = y + LIST_Y + i * ROW;
            // A row is only usable when nothing refuses it and the lab is idle; unusable rows draw
            // grey text and a darker hover.
            boolean able = row.refusal.isEmpty() && !f_97732_.working();
            if (row == hovered) {
                graphics.m_280509_(x + LIST_X, ry, x + LIST_X + LIST_W, ry + ROW,
                        able ? 0xFF3A5A3A : 0xFF2A3A2A);
            }
            graphics.m_280614_(f_96547_, row.option.label(), x + LIST_X + 4, ry + 5,
                    able ? 0xFFFFFFFF : 0xFF809080, false);
        }
        // Ends the clip begun before the loop, so later drawing is not cut to the list.
        graphics.m_280618_();

        if (rows.size() > ROWS) {
            // The thumb length is proportional to the visible share, at least 6: with 10 rows it
            // is 80*5/10 = 40, and at = (80-40)*scroll/5 puts it at the bottom when scroll is 5.
            int bar = Math.max(6, ROWS * ROW * ROWS / rows.size());
            int at = (ROWS * ROW - bar) * scroll / Math.max(1, rows.size() - ROWS);
            graphics.m_280509_(x + LIST_X + LIST_W - 3, y + LIST_Y + at,
                    x + LIST_X + LIST_W - 1, y + LIST_Y + at + bar, 0xFF8BC08B);
        }

        // Below the list: progress while working, otherwise what the hovered
        // (or first makeable) recipe needs and costs.
        Row focus = hovered != null ? hovered
                : rows.stream().filter(r -> r.refusal.isEmpty()).findFirst()
                        .orElse(rows.isEmpty() ? null : rows.get(0));
        if (f_97732_.working()) {
            // total is held at least 1 so the bar width cannot divide by zero.
            int total = Math.max(1, f_97732_.total());
            int done = total - f_97732_.remaining();
            // Remaining is divided by 20 rounding up: 21 shows 2, 20 shows 1.
            graphics.m_280614_(f_96547_, Component.m_237110_("pathcraft.alchemy.working",
                    (f_97732_.remaining() + 19) / 20), x + 8, y + 103, 0xFF2E6B2E, false);
            graphics.m_280509_(x + 8, y + 116, x + f_97726_ - 8, y + 124, 0xFF373737);
            graphics.m_280509_(x + 9, y + 117,
                    x + 9 + (f_97726_ - 18) * done / total, y + 123, 0xFF5BE05B);
        } else if (focus != null) {
            AlchemyRecipeDef recipe = focus.option.recipe();
            StringBuilder needs = new StringBuilder();
            for (var ingredient : recipe.ingredients()) {
                // Counts above 1 are written before the name, as in "2 Glass Bottle".
                int count = AlchemyLogic.need(f_96541_ == null ? null : f_96541_.f_91074_,
                        recipe, ingredient);
                needs.append(needs.length() > 0 ? ", " : "")
                        .append(count > 1 ? count + " " : "")
                        .append(nameOf(ingredient.item()));
            }
            // Wrapped: the list of needs can be wider than the panel.
            graphics.m_280554_(f_96547_, Component.m_237110_("pathcraft.alchemy.needs", needs.toString()),
                    x + 8, y + 103, f_97726_ - 16, 0xFF404040);
            // The DC is shown as an offset from 10 with an explicit sign: 12 gives "+2", 10 gives
            // "+0", 8 gives "-2".
            graphics.m_280614_(f_96547_, Component.m_237110_("pathcraft.alchemy.cost",
                    (recipe.dc() - 10 >= 0 ? "+" : "") + (recipe.dc() - 10), recipe.seconds()),
                    x + 8, y + 123, 0xFF404040, false);
            // The refusal's key is shown in red under the cost.
            if (focus.refusal.isPresent()) {
                graphics.m_280614_(f_96547_, Component.m_237115_(focus.refusal.get().key()),
                        x + 8, y + 132, 0xFFAA0000, false);
            }
        }
    }

    /** A readable name for an ingredient entry: a tag's path, or the item's
     *  display name. */
    private static String nameOf(String entry) {
        // A tag entry shows the part after its colon with spaces: "#ns:some_tag" becomes "some
        // tag"; with no colon, indexOf returns -1 and the whole entry is kept.
        if (entry.startsWith("#")) return entry.substring(entry.indexOf(':') + 1).replace('_', ' ');
        Item item = AlchemyLogic.item(entry);
        // An entry that names no known item is shown as written.
        return item == null ? entry : new ItemStack(item).m_41786_().getString();
    }

    /** The row under the cursor, taking the current scroll position into
     *  account - both rendering and clicks read from this same place, so
     *  they cannot disagree about what a position means. */
    private Row rowAt(double mouseX, double mouseY) {
        // Anywhere outside the list, on any side, is no row.
        double rx = mouseX - f_97735_ - LIST_X;
        double ry = mouseY - f_97736_ - LIST_Y;
        if (rx < 0 || rx >= LIST_W || ry < 0 || ry >= ROWS * ROW) return null;
        // Example: scroll 2 and ry 35 give row 2 + 2 = 4 of the full list.
        int index = scroll + (int) (ry / ROW);
        return index < rows.size() ? rows.get(index) : null;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        Row row = rowAt(mouseX, mouseY);
        // Non-left buttons, clicks outside any row and a missing game mode are handed to the
        // default handling.
        if (row == null || button != 0 || Minecraft.m_91087_().f_91072_ == null) {
            return super.m_6375_(mouseX, mouseY, button);
        }
        // A makeable row clicks and asks the server to start it.
        if (row.refusal.isEmpty() && !f_97732_.working()) {
            Minecraft.m_91087_().m_91106_().m_120367_(
                    SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0f));
            // The id carries the row's index in the full list, not its visible position, together
            // with the recipe.
            Minecraft.m_91087_().f_91072_.m_105208_(f_97732_.f_38840_,
                    AlchemyLabMenu.button(rows.indexOf(row), row.option.recipe()));
        }
        // A refused row still consumes the click, so it is not handled again elsewhere.
        return true;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (mouseX >= f_97735_ + LIST_X && mouseX < f_97735_ + LIST_X + LIST_W
                && mouseY >= f_97736_ + LIST_Y && mouseY < f_97736_ + LIST_Y + ROWS * ROW) {
            // Moves one row per event against the wheel's sign, clamped between 0 and rows minus
            // ROWS.
            scroll = Math.max(0, Math.min(Math.max(0, rows.size() - ROWS), scroll - (int) Math.signum(delta)));
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    /**
     * The refusal is computed at build time and reused for drawing and clicks until the next
     * rebuild.
     */
    private record Row(AlchemyLogic.Option option, Optional<AlchemyLogic.Refusal> refusal) {}
}
