package co.elberio.PathCraft.client;

import co.elberio.PathCraft.sense.SenseData;

import net.minecraft.client.Minecraft;

/**
 * The client end of the Sense updates: stores the latest snapshot and the game time it arrived,
 * and stops handing it out once it is stale.
 */
public final class SenseView {

    /** Ticks a snapshot stays visible after its last update. */
    private static final long KEEP = 160;

    private static volatile SenseData.Snapshot snapshot = SenseData.Snapshot.EMPTY;
    private static volatile long receivedAt;

    public static void update(SenseData.Snapshot next) {
        snapshot = next;
        Minecraft mc = Minecraft.m_91087_();
        // With no level loaded, the time is recorded as 0.
        receivedAt = mc.f_91073_ == null ? 0 : mc.f_91073_.m_46467_();
    }

    /** The current snapshot, or {@link co.elberio.PathCraft.sense.SenseData.Snapshot#EMPTY} once stale. */
    public static SenseData.Snapshot current() {
        Minecraft mc = Minecraft.m_91087_();
        // Example: received at 1000, it shows through 1160 and is EMPTY from 1161. It is also
        // EMPTY while no level is loaded.
        if (mc.f_91073_ == null || mc.f_91073_.m_46467_() - receivedAt > KEEP) return SenseData.Snapshot.EMPTY;
        return snapshot;
    }

    public static void clear() {
        // receivedAt is left as is; a later update overwrites both fields.
        snapshot = SenseData.Snapshot.EMPTY;
    }

    private SenseView() {}
}
