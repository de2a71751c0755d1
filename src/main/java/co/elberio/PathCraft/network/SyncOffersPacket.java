/*
 * Syncs an enchanting container's offers to the client. Encode writes the container id, flags,
 * reroll cost and offer count, then for each offer its cost and up to MAX_LINES lines of
 * enchantment, level and lock state. Decode reads them back in exactly that order, and handle
 * hands the whole packet to EnchantPanel on the client.
 */
package co.elberio.PathCraft.network;

import co.elberio.PathCraft.client.EnchantPanel;
import co.elberio.PathCraft.enchanting.EnchantTable;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server → client: enchanting offers with per-line locks, plus flags and the reroll cost. */
public record SyncOffersPacket(int containerId, int flags, int rerollLapis, List<EnchantTable.Offer> offers) {

    /**
     * Per-offer line cap applied in encode; decode reads whatever line count was written, which
     * encode never lets go above this.
     */
    private static final int MAX_LINES = 8;

    public static void encode(SyncOffersPacket pkt, FriendlyByteBuf buf) {
        buf.m_130130_(pkt.containerId);
        buf.writeByte(pkt.flags);
        buf.writeByte(pkt.rerollLapis);
        buf.writeByte(pkt.offers.size());
        for (EnchantTable.Offer offer : pkt.offers) {
            buf.m_130130_(offer.cost());
            List<EnchantTable.Line> lines = offer.lines().subList(0, Math.min(MAX_LINES, offer.lines().size()));
            buf.writeByte(lines.size());
            for (EnchantTable.Line line : lines) {
                buf.m_130072_(line.enchantment(), 128);
                buf.m_130130_(line.level());
                buf.writeBoolean(line.locked());
            }
        }
    }

    public static SyncOffersPacket decode(FriendlyByteBuf buf) {
        int id = buf.m_130242_();
        // Flags, reroll cost and both counts travel as single bytes, read back with readByte at
        // the same positions encode wrote them.
        int flags = buf.readByte();
        int rerollLapis = buf.readByte();
        int offerCount = buf.readByte();
        List<EnchantTable.Offer> offers = new ArrayList<>(offerCount);
        for (int i = 0; i < offerCount; i++) {
            int cost = buf.m_130242_();
            int lineCount = buf.readByte();
            List<EnchantTable.Line> lines = new ArrayList<>(lineCount);
            for (int j = 0; j < lineCount; j++) {
                lines.add(new EnchantTable.Line(buf.m_130136_(128), buf.m_130242_(), buf.readBoolean()));
            }
            offers.add(new EnchantTable.Offer(cost, lines));
        }
        return new SyncOffersPacket(id, flags, rerollLapis, offers);
    }

    public static void handle(SyncOffersPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> EnchantPanel.update(pkt));
        ctx.get().setPacketHandled(true);
    }
}
