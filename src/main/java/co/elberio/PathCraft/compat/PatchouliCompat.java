/*
 * Gives each player this mod's Patchouli Field Guide once, on login, when Patchouli is loaded.
 * book builds the stack only if Patchouli is loaded and its guide book item resolves. give hands
 * that stack over and sends a translated message either way. onLogin checks the config switch and
 * a flag in the player's persistent data, calls give, and sets the flag only after a successful
 * give.
 */
package co.elberio.PathCraft.compat;

import co.elberio.PathCraft.config.PathCraftConfig;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.items.ItemHandlerHelper;
import net.minecraftforge.registries.ForgeRegistries;

/** The Field Guide is a Patchouli book, given once on first join.
 *  A soft dependency — without Patchouli there's no book. */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class PatchouliCompat {
    public static final ResourceLocation BOOK =
            new ResourceLocation("pathcraft", "field_guide");

    public static boolean present() {
        return ModList.get().isLoaded("patchouli");
    }

    /** A fresh Guide: Patchouli's guide book item tagged with this mod's book id. */
    public static Optional<ItemStack> book() {
        if (!present()) return Optional.empty();
        Item item = ForgeRegistries.ITEMS.getValue(
                new ResourceLocation("patchouli", "guide_book"));
        // Either check means no usable guide book item was found, so no book is offered.
        if (item == null || item == Items.f_41852_) return Optional.empty();
        ItemStack stack = new ItemStack(item);
        // This key tells Patchouli which book the generic guide book item opens.
        stack.m_41784_().m_128359_("patchouli:book", BOOK.toString());
        return Optional.of(stack);
    }

    /** Give a book to the player; false (with a message) when there's none. */
    public static boolean give(ServerPlayer player) {
        Optional<ItemStack> stack = book();
        if (stack.isEmpty()) {
            player.m_213846_(Component.m_237115_("pathcraft.guide.missing"));
            return false;
        }
        ItemHandlerHelper.giveItemToPlayer(player, stack.get());
        player.m_213846_(Component.m_237115_("pathcraft.guide.given"));
        return true;
    }

    static final String GIVEN = "pathcraft_guide_given";

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // When disabled or without Patchouli, login gives nothing, sends no message and leaves the
        // flag unset.
        if (!PathCraftConfig.GUIDE_ON_FIRST_JOIN.get() || !present()) return;
        CompoundTag persisted = player.getPersistentData().m_128469_("PlayerPersisted");
        if (persisted.m_128471_(GIVEN)) return;
        // The flag is set only on success, so a failed give is retried at the next login.
        if (give(player)) {
            persisted.m_128379_(GIVEN, true);
            // The compound is put back because getting it may return a fresh tag that isn't yet
            // stored.
            player.getPersistentData().m_128365_("PlayerPersisted", persisted);
        }
    }

    private PatchouliCompat() {}
}
