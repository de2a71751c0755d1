/*
 * Moves two ints, a danger kind and a level, from server to client, where DangerReading.update
 * gets them on the main thread.
 */
package co.elberio.PathCraft.network;

import co.elberio.PathCraft.client.DangerReading;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → client: a danger kind and its threat level, for
 * {@link DangerReading}.
 */
public record SyncDangerPacket(int kind, int level) {

    /**
     * kind is written before level, and decode reads them back in the same order. Swapping the
     * order on either side would silently exchange the two values.
     */
    public static void encode(SyncDangerPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.kind);
        buf.m_130130_(msg.level);
    }

    public static SyncDangerPacket decode(FriendlyByteBuf buf) {
        return new SyncDangerPacket(buf.m_130242_(), buf.m_130242_());
    }

    /**
     * The update runs only on the physical client, but the packet is marked handled on either
     * side.
     */
    public static void handle(SyncDangerPacket msg, Supplier<NetworkEvent.Context> ctx) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> DangerReading.update(
                        msg.kind, msg.level));
        ctx.get().setPacketHandled(true);
    }
}
