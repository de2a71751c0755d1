package co.elberio.PathCraft.character;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Dawn is when the game day number changes: checked every server tick,
 * every online player gets the dawn refresh when it does. Players also get
 * it at login.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class DawnEvents {

    private DawnEvents() {}

    private static final long UNKNOWN = Long.MIN_VALUE;
    private static long seen = UNKNOWN;

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        long day = RestService.dayNumber(event.getServer());
        // The first tick after start only records the day, so starting a server gives no refresh;
        // online players got theirs at login.
        if (seen != UNKNOWN && day != seen) {
            for (ServerPlayer player : event.getServer().m_6846_().m_11314_()) {
                RestService.dawn(player, day);
            }
        }
        seen = day;
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Refreshes at every login, independent of whether the day has changed.
            RestService.dawn(player);
        }
    }

    @SubscribeEvent
    public static void onServerStopped(net.minecraftforge.event.server.ServerStoppedEvent event) {
        // Static state outlives a server; clearing it stops a day from a previous world being
        // compared with the next one.
        seen = UNKNOWN;   // the next server starts without a known day
    }
}
