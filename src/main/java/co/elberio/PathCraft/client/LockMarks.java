package co.elberio.PathCraft.client;

import co.elberio.PathCraft.world.Locks;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;

/**
 * Client-side view of the server's lock marks: block position to lock DC,
 * 0 where there is no lock.
 */
public final class LockMarks {

    /**
     * The map is replaced whole and never changed after publishing, so a reader sees either the
     * old map or the new one complete.
     */
    private static volatile Map<BlockPos, Integer> marks = Map.of();

    public static void update(List<Locks.Mark> list) {
        Map<BlockPos, Integer> next = new HashMap<>();
        for (Locks.Mark mark : list) {
            // When a position repeats, the later mark's DC wins.
            next.put(mark.pos(), mark.dc());
        }
        marks = next;
    }

    public static int dcAt(BlockPos pos) {
        return marks.getOrDefault(pos, 0);
    }

    public static void clear() {
        marks = Map.of();
    }

    private LockMarks() {
    }
}
