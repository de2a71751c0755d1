/*
 * Sends the player's two feedback switches from client to server, where handle passes the whole
 * packet to Feedback.set for that sender. Both booleans are written and read in the same order,
 * saves first.
 */
package co.elberio.PathCraft.network;

import co.elberio.PathCraft.feedback.Feedback;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → server: the player's two feedback switches (saves shown, full breakdown shown), stored via
 * {@link Feedback}.
 */
public record FeedbackSettingsPacket(boolean saves, boolean breakdown) {

    public static void encode(FeedbackSettingsPacket p, FriendlyByteBuf buf) {
        buf.writeBoolean(p.saves);
        buf.writeBoolean(p.breakdown);
    }

    public static FeedbackSettingsPacket decode(FriendlyByteBuf buf) {
        return new FeedbackSettingsPacket(buf.readBoolean(), buf.readBoolean());
    }

    public static void handle(FeedbackSettingsPacket p, Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer player = ctx.get().getSender();
        // A packet with no sending player is still marked handled, but changes nothing.
        if (player != null) Feedback.set(player, p);
        ctx.get().setPacketHandled(true);
    }
}
