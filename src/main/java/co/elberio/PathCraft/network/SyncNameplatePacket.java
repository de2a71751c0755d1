/*
 * Sends one player's level and class id to the client, where handle forwards them to Nameplates;
 * decode reads the three fields in the order encode writes them.
 */
package co.elberio.PathCraft.network;

import co.elberio.PathCraft.client.Nameplates;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server → client: a player's level and class for their nameplate. */
public record SyncNameplatePacket(int playerId, int level, String classId) {

    public static void encode(SyncNameplatePacket pkt, FriendlyByteBuf buf) {
        buf.m_130130_(pkt.playerId);
        buf.m_130130_(pkt.level);
        // The 128 here is the same figure decode passes to m_130136_, so both sides use one value
        // for the class id.
        buf.m_130072_(pkt.classId, 128);
    }

    public static SyncNameplatePacket decode(FriendlyByteBuf buf) {
        return new SyncNameplatePacket(buf.m_130242_(), buf.m_130242_(), buf.m_130136_(128));
    }

    public static void handle(SyncNameplatePacket pkt, Supplier<NetworkEvent.Context> ctx) {
        // DistExecutor runs the inner lambda only on the client, so Nameplates is not touched on a
        // dedicated server.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> Nameplates.update(pkt.playerId, pkt.level, pkt.classId));
        ctx.get().setPacketHandled(true);
    }
}
