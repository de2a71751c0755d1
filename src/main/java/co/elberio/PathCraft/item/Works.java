package co.elberio.PathCraft.item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Timed work jobs, one per player.
 *
 * <p>A job stops when its player is removed or dead, moves out of reach of the
 * job's position, or its hold check fails.
 */
public final class Works {
    /** Reach in blocks from a job's position. */
    public static final double REACH = 6.0;

    /**
     * @param holds whether the job may go on
     * @param done  the work, when the clock runs out
     */
    public record Job(String label, BlockPos at, long until, long total,
                      Predicate<ServerPlayer> holds, Consumer<ServerPlayer> done) {}

    /**
     * The player object is kept so that tick can reach workers without a lookup.
     */
    private record Active(ServerPlayer worker, Job job) {}

    private static final Map<UUID, Active> JOBS = new HashMap<>();

    /**
     * Replaces any job the player already has, without telling them.
     */
    public static void begin(ServerPlayer player, Job job) {
        JOBS.put(player.m_20148_(), new Active(player, job));
        player.m_5661_(Component.m_237110_(job.label(), seconds(job.total())), true);
    }

    /**
     * Null when the player has no job.
     */
    public static Job current(ServerPlayer player) {
        Active active = JOBS.get(player.m_20148_());
        return active == null ? null : active.job();
    }

    public static boolean working(ServerPlayer player) {
        return JOBS.containsKey(player.m_20148_());
    }

    /** Stops the player's job, telling them if asked. */
    public static void stop(ServerPlayer player, boolean tell) {
        if (JOBS.remove(player.m_20148_()) != null && tell) {
            player.m_5661_(Component.m_237115_("pathcraft.work.stopped"), true);
        }
    }

    /**
     * Iterates a copy because entries are removed mid-loop. The identity check skips a job that an
     * earlier callback stopped or replaced.
     */
    public static void tick(long now) {
        if (JOBS.isEmpty()) return;
        for (Active active : List.copyOf(JOBS.values())) {
            ServerPlayer player = active.worker();
            Job job = active.job();
            if (JOBS.get(player.m_20148_()) != active) continue;
            boolean ok = !player.m_213877_() && player.m_6084_()
                    && player.m_20183_().m_123331_(job.at()) <= REACH * REACH
                    && job.holds().test(player);
            if (!ok) {
                JOBS.remove(player.m_20148_());
                // A removed player gets no message.
                if (!player.m_213877_()) {
                    player.m_5661_(Component.m_237115_("pathcraft.work.stopped"), true);
                }
            } else if (now >= job.until()) {
                // Removed before done runs, so done may begin a new job for the same player.
                JOBS.remove(player.m_20148_());
                job.done().accept(player);
            } else if ((job.until() - now) % 20L == 0L) {
                player.m_5661_(Component.m_237110_(job.label(), seconds(job.until() - now)), true);
            }
        }
    }

    public static void clear() {
        JOBS.clear();
    }

    private static long seconds(long ticks) {
        // Rounds up and never shows 0: 21 ticks show 2 seconds, 0 ticks show 1.
        return java.lang.Math.max(1L, (ticks + 19L) / 20L);
    }

    private Works() {}
}
