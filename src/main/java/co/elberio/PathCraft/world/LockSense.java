package co.elberio.PathCraft.world;

import co.elberio.PathCraft.config.PathCraftConfig;
import co.elberio.PathCraft.network.PathCraftNetwork;
import co.elberio.PathCraft.network.SyncLocksPacket;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Lock reveal: the server scans for nearby locks each second and sends each player
 * the list whenever it changes.
 *
 * <p>The candidate scan is {@link Locks#near}.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class LockSense {

    /**
     * Both values go straight to Locks.near: a search radius and a cap on the marks returned.
     */
    public static final int RADIUS = 10;
    public static final int MAX_MARKS = 24;

    /** What each player was last told, for delta updates (only sent on change). */
    private static final Map<UUID, List<Locks.Mark>> SENT = new HashMap<>();

    /** Refresh one player's marks, send them if they changed, and sparkle them
     *  when enabled. */
    public static List<Locks.Mark> update(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        List<Locks.Mark> now = Locks.near(level, player.m_20183_(), RADIUS, MAX_MARKS, level.m_213780_());
        // A missing entry counts as an empty list, so a player with no nearby locks is not sent an
        // empty list every second.
        if (!now.equals(SENT.getOrDefault(player.m_20148_(), List.of()))) {
            // Empty results are not stored, so SENT only holds players who currently have marks.
            if (now.isEmpty()) SENT.remove(player.m_20148_()); else SENT.put(player.m_20148_(), now);
            PathCraftNetwork.sendLocks(player, new SyncLocksPacket(now));
        }
        // Particles above each marked lock, sent only to this player.
        if (PathCraftConfig.LOCK_SPARKLE.get()) {
            // Particles are re-sent on every update, whether or not the list changed.
            for (Locks.Mark mark : now) {
                level.m_8624_(player, ParticleTypes.f_175828_, false,
                        mark.pos().m_123341_() + 0.5, mark.pos().m_123342_() + 1.05, mark.pos().m_123343_() + 0.5,
                        2, 0.25, 0.05, 0.25, 0.02);
            }
        }
        return now;
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        // Once a second, at tick offset 13 of every 20.
        if (player.f_19797_ % 20 != 13) return;
        update(player);
    }

    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Only a player who had marks gets a clearing packet. Removing the entry makes the next
        // update in the new dimension send its full list.
        if (event.getEntity() instanceof ServerPlayer player && SENT.remove(player.m_20148_()) != null) {
            PathCraftNetwork.sendLocks(player, new SyncLocksPacket(List.of()));
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        SENT.remove(event.getEntity().m_20148_());
    }

    private LockSense() {}
}
