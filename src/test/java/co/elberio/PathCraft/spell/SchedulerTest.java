/*
 * Tests Scheduler, which queues tasks against a server and runs them from the live tick loop. A
 * task runs once its delay in ticks has passed, and tasks due on the same tick run in the order
 * they fall due. Tasks added while the queue is running wait for a later tick, and the stop
 * handler empties the queue.
 */
package co.elberio.PathCraft.spell;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import co.elberio.PathCraft.Game;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.event.server.ServerStoppedEvent;
import org.junit.jupiter.api.Test;

/** The server-tick scheduler, run by the live server's tick loop. */
class SchedulerTest {

    @Test
    void tasksRunAfterTheirTicksInOrderAndNestedOnesWait() {
        MinecraftServer server = Game.session().server;
        List<String> ran = new ArrayList<>();
        // Five tasks are queued in this order. Among tasks due on the same tick, the order of
        // queueing decides, as a2 running before d2 shows.
        Scheduler.after(server, 2, () -> ran.add("a2"));
        Scheduler.after(server, 1, () -> ran.add("b1"));
        Scheduler.after(server, 0, () -> {
            ran.add("c0");
            Scheduler.after(server, 0, () -> ran.add("nested"));
        });
        Scheduler.after(server, 2, () -> ran.add("d2"));
        // A delay of -5 is accepted like 0, yet it still runs after c0, which was queued first.
        Scheduler.after(server, -5, () -> ran.add("e-5"));
        Game.session().tick(1);
        // Scheduled between ticks: a delay of 0 (or less) and of 1 both fall due on the next tick; earlier due first.
        assertEquals(List.of("c0", "e-5", "b1"), ran);
        Game.session().tick(1);
        // The task scheduled while the queue ran waited for this tick; it was due before a2 and d2.
        assertEquals(List.of("c0", "e-5", "b1", "nested", "a2", "d2"), ran);
    }

    @Test
    void serverStopDropsPendingTasks() {
        MinecraftServer server = Game.session().server;
        List<String> ran = new ArrayList<>();
        Scheduler.after(server, 1, () -> ran.add("dropped"));
        // The mod's own stop handler (posting the event to the shared bus would reset every other system).
        Scheduler.onServerStopped(new ServerStoppedEvent(server));
        // Three ticks would have been enough for the delay-1 task, so its absence shows the stop
        // dropped it.
        Game.session().tick(3);
        assertEquals(List.of(), ran);
    }
}
