/*
 * Carries a wish choice from client to server: an action code and a text argument, which handle
 * forwards to WishService.choose for the sending player.
 */
package co.elberio.PathCraft.network;

import co.elberio.PathCraft.wish.WishService;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client → server: the player's chosen wish action and its text argument. */
public record WishChoicePacket(int action, String argument) {

    /**
     * Action codes travel as a single byte.
     */
    public static final int RESTORE = 0;
    public static final int COPY = 1;
    public static final int WORDS = 2;

    /**
     * Used for both writing and reading the argument.
     */
    public static final int MAX_TEXT = 400;

    public static void encode(WishChoicePacket pkt, FriendlyByteBuf buf) {
        buf.writeByte(pkt.action);
        buf.m_130072_(pkt.argument, MAX_TEXT);
    }

    public static WishChoicePacket decode(FriendlyByteBuf buf) {
        return new WishChoicePacket(buf.readByte(), buf.m_130136_(MAX_TEXT));
    }

    public static void handle(WishChoicePacket pkt, Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer player = ctx.get().getSender();
        // The sender comes from the network context; when it is null the choice is dropped, and
        // the packet is still marked handled.
        if (player != null) WishService.choose(player, pkt.action, pkt.argument);
        ctx.get().setPacketHandled(true);
    }
}
