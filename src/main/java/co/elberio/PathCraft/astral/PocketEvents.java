/*
 * Attaches a CarriedPockets capability to every player, then, at the end of each server player's
 * tick, lays down any pocket contents waiting to arrive and, every 100 ticks, refreshes the chunk
 * tickets of carried pockets.
 */
package co.elberio.PathCraft.astral;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "pathcraft")
public final class PocketEvents {

    private static final ResourceLocation KEY = new ResourceLocation("pathcraft", "pockets");

    /** How often carried pockets have their chunks kept loaded, in ticks. */
    private static final int KEEP_EVERY = 100;

    /** Attaches {@link CarriedPockets} to every player. */
    @SubscribeEvent
    public static void onAttach(AttachCapabilitiesEvent<Entity> event) {
        if (!(event.getObject() instanceof Player player)) {
            return;
        }
        CarriedPockets pockets = new CarriedPockets(player);
        event.addCapability(KEY, pockets);
        // Invalidates the capability's LazyOptional when the player's capabilities are
        // invalidated; getCapability builds a fresh one if asked again.
        event.addListener(pockets::invalidate);
    }

    @SubscribeEvent
    public static void onTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase, so the work runs once per tick.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        player.getCapability(CarriedPockets.CAPABILITY).ifPresent(pockets -> {
            pockets.arrive(player);
            // Fires on ticks 0, 100, 200 and so on; the pocket ticket lasts 200 ticks, so each
            // refresh lands before it expires.
            if (player.f_19797_ % KEEP_EVERY == 0) {
                pockets.keepLoaded(player);
            }
        });
    }

    private PocketEvents() {}
}
