/*
 * Carries an action's outcome flag and messages from server to client, where handle passes them to
 * ClientFeedback. encode and decode must stay in step: flag, message count, then each message,
 * with the same length bound on both sides.
 */
package co.elberio.PathCraft.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → client feedback for a {@link CharacterActionPacket}: the outcome and its messages, stored in
 * {@link ClientFeedback}.
 */
public record ActionResultPacket(boolean ok, List<String> messages) {

    public static void encode(ActionResultPacket p, FriendlyByteBuf buf) {
        buf.writeBoolean(p.ok);
        buf.m_130130_(p.messages.size());
        p.messages.forEach(message -> buf.m_130072_(message, 1024));
    }

    public static ActionResultPacket decode(FriendlyByteBuf buf) {
        boolean ok = buf.readBoolean();
        int count = buf.m_130242_();
        List<String> messages = new ArrayList<>();
        // Reads exactly the count encode wrote, each string bounded by the same 1024 limit as the
        // writer.
        for (int i = 0; i < count; i++) messages.add(buf.m_130136_(1024));
        return new ActionResultPacket(ok, messages);
    }

    public static void handle(ActionResultPacket p, Supplier<NetworkEvent.Context> ctx) {
        // The setter runs only on the client distribution, so a dedicated server never invokes it.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientFeedback.set(p.ok, p.messages));
        ctx.get().setPacketHandled(true);
    }
}
