/*
 * Tells the client to open the wish screen, carrying two flags, the cost in levels and the seconds
 * left. encode and decode keep the same field order, and handle passes the whole packet to
 * WishScreen.open.
 */
package co.elberio.PathCraft.network;

import co.elberio.PathCraft.client.WishScreen;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → client: opens the {@link WishScreen} with the wish's flags, its cost in levels and the
 * seconds left.
 */
public record OpenWishPacket(boolean miracle, boolean free, int costLevels, int secondsLeft) {

    public static void encode(OpenWishPacket p, FriendlyByteBuf buf) {
        buf.writeBoolean(p.miracle);
        buf.writeBoolean(p.free);
        buf.m_130130_(p.costLevels);
        buf.m_130130_(p.secondsLeft);
    }

    public static OpenWishPacket decode(FriendlyByteBuf buf) {
        return new OpenWishPacket(buf.readBoolean(), buf.readBoolean(), buf.m_130242_(), buf.m_130242_());
    }

    public static void handle(OpenWishPacket p, Supplier<NetworkEvent.Context> ctx) {
        // The nested supplier runs only on the client distribution, so the screen class is reached
        // only there; the packet is marked handled on either side.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> WishScreen.open(p));
        ctx.get().setPacketHandled(true);
    }
}
