/*
 * Carries a single entity id from the client to the server. On arrival, the server passes that id,
 * together with the sending player, to StudyService.answer.
 */
package co.elberio.PathCraft.network;

import co.elberio.PathCraft.skills.StudyService;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client → server: study request for entity {@code entityId}. */
public record StudyRequestPacket(int entityId) {

    /**
     * The id is written with m_130130_ and read with m_130242_; the two calls must stay paired.
     */
    public static void encode(StudyRequestPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.entityId);
    }

    public static StudyRequestPacket decode(FriendlyByteBuf buf) {
        return new StudyRequestPacket(buf.m_130242_());
    }

    public static void handle(StudyRequestPacket msg,
            Supplier<NetworkEvent.Context> ctx) {
        // getSender is null when the context has no sending player. In that case the request is
        // ignored, but it is still marked handled.
        ServerPlayer player = ctx.get().getSender();
        if (player != null) StudyService.answer(player, msg.entityId);
        ctx.get().setPacketHandled(true);
    }
}
