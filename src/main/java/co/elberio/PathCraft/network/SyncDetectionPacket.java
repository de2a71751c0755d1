/*
 * Carries parallel arrays of entity ids and detection fractions from server to client, where
 * DetectionBars.update receives both. Position i in one array belongs to position i in the other,
 * and decode caps how many pairs it reads.
 */
package co.elberio.PathCraft.network;

import co.elberio.PathCraft.client.DetectionBars;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → client: the player's per-entity detection levels, for
 * {@link DetectionBars}.
 */
public record SyncDetectionPacket(int[] ids, float[] fractions) {

    /**
     * The length of ids drives the loop, so fractions must be at least as long. Each id is written
     * directly before its fraction.
     */
    public static void encode(SyncDetectionPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.ids.length);
        for (int i = 0; i < msg.ids.length; i++) {
            buf.m_130130_(msg.ids[i]);
            buf.writeFloat(msg.fractions[i]);
        }
    }

    public static SyncDetectionPacket decode(FriendlyByteBuf buf) {
        // A count above 256 is cut to 256, so 300 sent pairs arrive as only the first 256.
        int count = Math.min(buf.m_130242_(), 256);
        int[] ids = new int[count];
        float[] fractions = new float[count];
        for (int i = 0; i < count; i++) {
            ids[i] = buf.m_130242_();
            fractions[i] = buf.readFloat();
        }
        return new SyncDetectionPacket(ids, fractions);
    }

    public static void handle(SyncDetectionPacket msg, Supplier<NetworkEvent.Context> ctx) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> DetectionBars.update(
                        msg.ids, msg.fractions));
        ctx.get().setPacketHandled(true);
    }
}
