package co.elberio.PathCraft.character;

import co.elberio.PathCraft.config.PathCraftConfig;
import co.elberio.PathCraft.item.Works;
import co.elberio.PathCraft.rules.Experience;
import co.elberio.PathCraft.rules.RespecRules;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Abandon the sheet and pick again. The attempt is a WORK: the player must stand
 * still for the configured time; an attack interrupts it; and the cost is the one
 * the config decided, drawn only when it can actually be paid.
 */
public final class Respec {
    /** the label on its work, so it can be told from other works. */
    public static final String LABEL = "pathcraft.respec.working";

    /** how far the player may drift while standing still */
    private static final double STILL = 1.5;

    /** the configured cost item, or null when the id is unset or unknown */
    private static Item item() {
        var id = ResourceLocation.m_135820_(PathCraftConfig.RESPEC_ITEM.get());
        var item = id == null ? null
                : ForgeRegistries.ITEMS.getValue(id);
        // A missing registry entry and Items.f_41852_ both count as no cost item.
        return item == null || item == Items.f_41852_ ? null : item;
    }

    /** what a working-respec needs that this player does not have; empty = can pay */
    static List<String> lacking(ServerPlayer player) {
        // Any cost other than ITEM, or an ITEM cost with no usable item, lacks nothing. The LEVEL
        // cost is always payable here.
        if (PathCraftConfig.RESPEC_COST.get()
                != PathCraftConfig.RespecCost.ITEM
                || item() == null) {
            return List.of();
        }
        var item = item();
        int need = PathCraftConfig.RESPEC_ITEM_COUNT.get();
        // Holding exactly the needed count is enough: a need of 3 with 3 held passes.
        return player.m_150109_().m_18947_(item) >= need ? List.of()
                : List.of("you need " + need + " "
                        + item.m_41466_().getString() + " to remake your character");
    }

    private Respec() {}

    /** is this player currently busy unmaking themselves */
    public static boolean working(ServerPlayer player) {
        Works.Job job = Works.current(player);
        return job != null && job.label().equals(LABEL);
    }

    /** Begin a respec. Empty list = it started (or completed instantly, if configured
     *  as immediate); otherwise the reasons it cannot. */
    public static List<String> begin(ServerPlayer player) {
        PlayerCharacter character = CharacterEvents.of(player);
        if (!PathCraftConfig.RESPEC.get()) {
            return List.of("remaking a character is switched off in this world");
        }
        if (!character.hasSheet()) {
            return List.of("you have no character to remake");
        }
        // Only one respec runs at a time. A second begin neither restarts nor stacks the work.
        if (working(player)) {
            return List.of("you are already standing still for it");
        }
        // Payability is checked here, again in the work's condition, and once more in finish,
        // because the player may drop the items meanwhile.
        List<String> missing = lacking(player);
        if (!missing.isEmpty()) {
            return missing;
        }
        // Seconds become ticks at 20 per second, in long arithmetic: 30 gives 600. Zero or a
        // negative value finishes at once, with no work and no stillness check.
        long ticks = PathCraftConfig.RESPEC_SECONDS.get() * 20L;
        if (ticks <= 0) {
            finish(player);
            return List.of();
        }
        // The start is captured once. The condition compares squared distances to avoid a root: a
        // drift of 1.5 blocks squares to 2.25 and still counts as still.
        Vec3 start = player.m_20182_();
        long now = player.m_9236_().m_46467_();
        Works.begin(player, new Works.Job(
                LABEL, player.m_20183_(), now + ticks, ticks,
                // still enough and the cost still payable
                p -> p.m_20182_().m_82557_(start) <= STILL * STILL
                        && lacking(p).isEmpty(),
                Respec::finish));
        return List.of();
    }

    /** the work completes: pay the cost (if still payable), then clear the sheet
     *  and keep the remaining XP. */
    static void finish(ServerPlayer player) {
        // The sheet and the cost are re-checked because either may have changed since the work
        // began. If either fails, nothing is paid, nothing is reset and no message is sent.
        PlayerCharacter character = CharacterEvents.of(player);
        if (!character.hasSheet() || !lacking(player).isEmpty()) {
            return;
        }
        // The current XP is kept, and only the LEVEL cost lowers it.
        long xp = character.xp();
        switch (PathCraftConfig.RESPEC_COST.get()) {
            case LEVEL -> xp = RespecRules.afterLevelCost(xp,
                    PathCraftConfig.LEVEL_CAP.get());
            case ITEM -> {
                var strip = item();
                if (strip != null) {
                    player.m_150109_().m_36022_(
                            s -> s.m_150930_(strip), PathCraftConfig.RESPEC_ITEM_COUNT.get(),
                            player.f_36095_.m_39730_());
                    player.f_36095_.m_38946_();
                }
            }
            default -> {} // nothing is paid
        }
        // The sheet is cleared before XP is set and mirrored, so mirror sends the sheetless
        // character with the kept XP.
        CharacterService.reset(player);
        character.setSheet(null);
        character.setXp(xp);
        CharacterEvents.mirror(player);
        // The message reports the level that the kept XP reaches under the level cap.
        player.m_213846_(Component.m_237110_("pathcraft.respec.done",
                new Object[]{Experience.levelForXp(xp,
                        PathCraftConfig.LEVEL_CAP.get())}));
    }
}
