/*
 * Sends a trade screen's container id, level, XP progress and up to MAX_WARES item stacks to the
 * client; decode reads the same fields in order, and handle passes the packet to TradePreviewPanel
 * on the client.
 */
package co.elberio.PathCraft.network;

import co.elberio.PathCraft.client.TradePreviewPanel;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server → client: the visible wares, the trade level, and the XP toward the next level. */
public record SyncTradePreviewPacket(int containerId, int level, int xp, int xpToNext, List<ItemStack> wares) {

    private static final int MAX_WARES = 8;

    public static void encode(SyncTradePreviewPacket pkt, FriendlyByteBuf buf) {
        buf.m_130130_(pkt.containerId);
        buf.m_130130_(pkt.level);
        buf.m_130130_(pkt.xp);
        buf.m_130130_(pkt.xpToNext);
        // Only the leading MAX_WARES stacks are sent, and their count goes out as a single byte;
        // with 12 wares it is 8.
        List<ItemStack> wares = pkt.wares.subList(0, Math.min(MAX_WARES, pkt.wares.size()));
        buf.writeByte(wares.size());
        // Each stack is written in list order, which decode reads back one by one with m_130267_.
        wares.forEach(buf::m_130055_);
    }

    public static SyncTradePreviewPacket decode(FriendlyByteBuf buf) {
        int id = buf.m_130242_();
        int level = buf.m_130242_();
        int xp = buf.m_130242_();
        int xpToNext = buf.m_130242_();
        // The count read is clamped again to MAX_WARES, so at most eight stacks are read.
        int count = Math.min(buf.readByte(), MAX_WARES);
        List<ItemStack> wares = new ArrayList<>(count);
        for (int i = 0; i < count; i++) wares.add(buf.m_130267_());
        return new SyncTradePreviewPacket(id, level, xp, xpToNext, wares);
    }

    public static void handle(SyncTradePreviewPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> TradePreviewPanel.update(pkt));
        ctx.get().setPacketHandled(true);
    }
}
