/*
 * Tells a client which entity form a given player has, as a player id plus a string of up to 128
 * characters. On the client, both values go to ClientForms.update.
 */
package co.elberio.PathCraft.network;

import co.elberio.PathCraft.client.ClientForms;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → client: which entity form the player {@code playerId} has,
 * for {@link ClientForms}.
 */
public record SyncFormPacket(int playerId, String entity) {

    /**
     * The id is the owner's, not the receiver's, which lets sendFormTo and the tracking fan-out in
     * sendForm share one packet layout.
     */
    public static void encode(SyncFormPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.playerId);
        buf.m_130072_(msg.entity, 128);
    }

    public static SyncFormPacket decode(FriendlyByteBuf buf) {
        return new SyncFormPacket(buf.m_130242_(), buf.m_130136_(128));
    }

    public static void handle(SyncFormPacket msg, Supplier<NetworkEvent.Context> ctx) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientForms.update(
                        msg.playerId, msg.entity));
        ctx.get().setPacketHandled(true);
    }
}
