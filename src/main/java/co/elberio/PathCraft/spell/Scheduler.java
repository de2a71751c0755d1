package co.elberio.PathCraft.spell;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Delayed tasks on the server thread, counted in server ticks. Tasks that fall due run at the
 * end of a server tick in the order they were scheduled; a task scheduled while they run waits
 * for a later tick. Every task is dropped when the server stops.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class Scheduler {

    private record Task(long due, long order, Runnable run) {}

    private static final PriorityQueue<Task> QUEUE = new PriorityQueue<>(
            Comparator.comparingLong(Task::due).thenComparingLong(Task::order));
    private static long order;

    private Scheduler() {}

    /** Run {@code task} once {@code ticks} server ticks have passed; 0 runs it at the end of this tick. */
    public static void after(MinecraftServer server, long ticks, Runnable task) {
        QUEUE.add(new Task(server.m_129921_() + Math.max(0, ticks), order++, task));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        long now = event.getServer().m_129921_();
        List<Task> due = new ArrayList<>();
        while (!QUEUE.isEmpty() && QUEUE.peek().due() <= now) due.add(QUEUE.poll());
        for (Task task : due) task.run().run();
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        QUEUE.clear();
    }
}
