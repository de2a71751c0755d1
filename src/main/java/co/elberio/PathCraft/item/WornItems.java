package co.elberio.PathCraft.item;

import co.elberio.PathCraft.spell.CastService;
import co.elberio.PathCraft.spell.ItemCasting;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;

/**
 * Wondrous tools worn in Curios slots, used without being held.
 */
public final class WornItems {
    /**
     * The first stack of the given kind in the player's Curios slots, if any.
     */
    public static Optional<ItemStack> worn(Player player, WondrousTool.Kind kind) {
        // Only the first matching curio is returned. Empty when the player has no Curios
        // inventory.
        return CuriosApi.getCuriosInventory(player)
                .resolve()
                .flatMap(inventory -> inventory.findFirstCurio(
                        stack -> stack.m_41720_() instanceof WondrousTool tool && tool.kind() == kind))
                .map(SlotResult::stack);
    }

    /**
     * The menu edits the haversack's own stack through the bag and is titled with the item's name
     * key.
     */
    public static void openPack(ServerPlayer player, ItemStack haversack) {
        BagContainer bag = new BagContainer(haversack);
        player.m_5893_(new SimpleMenuProvider((id, inventory, owner) ->
                ChestMenu.m_39237_(id, inventory, bag), Component.m_237115_(haversack.m_41720_().m_5524_())));
    }

    /** Result of using a worn item. */
    public enum Outcome {
        DONE,
        NOT_WORN,
        NO_CHARGE,
        /**
         * Covers both a cast already in progress and a cast that failed to start.
         */
        BUSY
    }

    public static Outcome openHaversack(ServerPlayer player) {
        Optional<ItemStack> pack = worn(player, WondrousTool.Kind.HANDY_HAVERSACK);
        if (pack.isEmpty()) return Outcome.NOT_WORN;
        openPack(player, pack.get());
        return Outcome.DONE;
    }

    /**
     * Casts fly from worn winged boots, spending a charge only when the cast starts.
     */
    public static Outcome flyInBoots(ServerPlayer player) {
        Optional<ItemStack> boots = worn(player, WondrousTool.Kind.WINGED_BOOTS);
        if (boots.isEmpty()) return Outcome.NOT_WORN;
        long now = player.m_9236_().m_46467_();
        // Charges are checked before casting so that no cast starts without one to spend.
        if (WondrousTool.bootCharges(boots.get(), now) <= 0) return Outcome.NO_CHARGE;
        // No flight while another cast is in progress.
        if (CastService.casting(player)) return Outcome.BUSY;
        if (!ItemCasting.invoke(player, "pathcraft:fly", WondrousTool.BOOT_CASTER_LEVEL)) {
            return Outcome.BUSY;
        }
        // Spent only after the cast started, using the same now as the check above.
        WondrousTool.spendBootCharge(boots.get(), now);
        return Outcome.DONE;
    }

    private WornItems() {}
}
