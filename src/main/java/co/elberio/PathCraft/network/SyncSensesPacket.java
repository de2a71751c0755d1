/*
 * Sends one player's sense snapshot to the client in three sections: blocks, targets and readings.
 * Each section is written as a count followed by that many entries. Encode caps each section,
 * decode rebuilds the snapshot in the same section order, and handle passes it to SenseView on the
 * client only.
 */
package co.elberio.PathCraft.network;

import co.elberio.PathCraft.client.SenseView;
import co.elberio.PathCraft.sense.SenseData;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → client: the sense snapshot for one player. Blocks, targets and readings are each
 * capped when written.
 */
public record SyncSensesPacket(SenseData.Snapshot snapshot) {

    /**
     * Cap on blocks; targets and readings use fixed caps of 16 and 8 written inline.
     */
    private static final int MAX = 128;

    public static void encode(SyncSensesPacket pkt, FriendlyByteBuf buf) {
        SenseData.Snapshot s = pkt.snapshot;

        // The count and the subList use the same min, so the count always equals the entries
        // written; with 200 blocks, 128 is written and blocks 0 to 127 follow.
        buf.m_130130_(Math.min(s.blocks().size(), MAX));
        for (SenseData.Block b : s.blocks().subList(0, Math.min(s.blocks().size(), MAX))) {
            buf.m_130064_(b.pos());
            buf.writeByte(b.kind());
        }

        buf.m_130130_(Math.min(s.targets().size(), 16));
        for (SenseData.Target t : s.targets().subList(0, Math.min(s.targets().size(), 16))) {
            // Targets put kind before position, the reverse of blocks, and decode follows each
            // order.
            buf.writeByte(t.kind());
            buf.m_130064_(t.pos());
        }

        buf.m_130130_(Math.min(s.readings().size(), 8));
        for (Component reading : s.readings().subList(0, Math.min(s.readings().size(), 8))) {
            buf.m_130083_(reading);
        }
    }

    public static SyncSensesPacket decode(FriendlyByteBuf buf) {
        int blockCount = buf.m_130242_();
        // Only the starting capacity is capped; the loop reads the full count from the buffer.
        List<SenseData.Block> blocks = new ArrayList<>(Math.min(blockCount, MAX));
        for (int i = 0; i < blockCount; i++) {
            blocks.add(new SenseData.Block(buf.m_130135_(), buf.readByte()));
        }

        int targetCount = buf.m_130242_();
        List<SenseData.Target> targets = new ArrayList<>(Math.min(targetCount, 16));
        for (int i = 0; i < targetCount; i++) {
            targets.add(new SenseData.Target(buf.readByte(), buf.m_130135_()));
        }

        int readingCount = buf.m_130242_();
        List<Component> readings = new ArrayList<>(Math.min(readingCount, 8));
        for (int i = 0; i < readingCount; i++) {
            readings.add(buf.m_130238_());
        }

        return new SyncSensesPacket(new SenseData.Snapshot(blocks, targets, readings));
    }

    public static void handle(SyncSensesPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> SenseView.update(pkt.snapshot));
        ctx.get().setPacketHandled(true);
    }
}
