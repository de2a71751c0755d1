package co.elberio.PathCraft.client;

import co.elberio.PathCraft.network.SyncCompanionsPacket;

import java.util.List;

/**
 * A local mirror of the player's companions. Replaced wholesale on every push.
 */
public final class ClientCompanions {

    /**
     * Read by list() without locking; volatile makes each whole replacement visible.
     */
    private static volatile List<SyncCompanionsPacket.Entry> companions = List.of();

    /** Network handler entry point. */
    public static void update(List<SyncCompanionsPacket.Entry> list) {
        // Copied, so later changes to the caller's list never show here. List.copyOf rejects a
        // null list or null entries.
        companions = List.copyOf(list);
    }

    public static List<SyncCompanionsPacket.Entry> list() { return companions; }

    public static void clear() { companions = List.of(); }

    private ClientCompanions() {}
}
