/*
 * Checks that a rogue reads and then receives the foreseen catch, and that a wizard does not.
 * castBy builds a hook by hand and ties it to the player. HookAccess.setNibble starts a bite, and
 * one tick lets AnglerEvents roll the catch and write the action bar. reel then posts an
 * ItemFishedEvent, and cancellation of that event shows the foreseen catch took over.
 */
package co.elberio.PathCraft.angler;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import co.elberio.PathCraft.Game;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ItemFishedEvent;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** An angler who sees the catch is told what bites, and the reel delivers that foreseen catch. */
class AnglerTest {

    /**
     * The cast is unchecked because the registry lookup returns an untyped entity type. The hook
     * is placed 5 blocks along z from the player and stored as the player's hook. A fishing rod
     * goes in the main hand.
     */
    @SuppressWarnings("unchecked")
    private static FishingHook castBy(ServerPlayer player) {
        EntityType<FishingHook> type = (EntityType<FishingHook>) ForgeRegistries.ENTITY_TYPES
                .getValue(new ResourceLocation("minecraft", "fishing_bobber"));
        FishingHook hook = new FishingHook(type, player.m_9236_());
        hook.m_5602_(player);
        hook.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_() + 5);
        player.m_9236_().m_7967_(hook);
        player.f_36083_ = hook;
        player.m_21008_(net.minecraft.world.InteractionHand.MAIN_HAND, new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", "fishing_rod"))));
        return hook;
    }

    /**
     * Posts a one-item catch with rod damage 1 and returns whether a handler canceled it, which is
     * the test's sign that the foreseen catch replaced this one.
     */
    private static boolean reel(ServerPlayer player, FishingHook hook) {
        ItemFishedEvent event = new ItemFishedEvent(List.of(new ItemStack(Items.f_42526_)), 1, hook, player);
        MinecraftForge.EVENT_BUS.post(event);
        return event.isCanceled();
    }

    @Test
    void anglerReadsTheBiteAndReelsTheForeseenCatch() {
        ServerPlayer angler = Game.newPlayer("AnglerRogue");
        Game.as(angler, "pathcraft character AnglerRogue build human rogue 5");
        FishingHook hook = castBy(angler);
        // A nibble of 20 puts the hook into a bite, which the following tick picks up.
        HookAccess.setNibble(hook, 20);
        Game.session().tick(1);
        assertNotNull(AnglerEvents.biteOf(angler), "the catch is rolled when the bite starts");
        assertTrue(angler.actionBar.getString().contains("bites"), "vanilla's fishing table gives a catch to read: "
                + angler.actionBar.getString());
        assertTrue(reel(angler, hook), "vanilla's catch gives way to the foreseen one");

        ServerPlayer plain = Game.newPlayer("AnglerPlain");
        Game.as(plain, "pathcraft character AnglerPlain build human wizard 5");
        FishingHook other = castBy(plain);
        HookAccess.setNibble(other, 20);
        Game.session().tick(1);
        // Both must hold: no bite is stored for the wizard, and the action bar was never written,
        // so it is still null.
        assertTrue(AnglerEvents.biteOf(plain) == null && plain.actionBar == null, "no reading without see_catch");
        assertFalse(reel(plain, other), "vanilla fishing stays");
    }
}
