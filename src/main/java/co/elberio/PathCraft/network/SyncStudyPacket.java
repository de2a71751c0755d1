/*
 * Sends up to MAX_LINES study lines for one entity id to the client, where handle passes them to
 * StudyMemory.learn.
 */
package co.elberio.PathCraft.network;

import co.elberio.PathCraft.client.StudyMemory;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server → client: lines of text learned about an entity when it is studied. */
public record SyncStudyPacket(int entityId, List<String> lines) {

    public static final int MAX_LINES = 4;
    public static final int MAX_LENGTH = 256;

    /**
     * The copy is unmodifiable, so the packet's lines cannot change after construction.
     */
    public SyncStudyPacket {
        lines = List.copyOf(lines);
    }

    public static void encode(SyncStudyPacket pkt, FriendlyByteBuf buf) {
        buf.m_130130_(pkt.entityId);
        buf.m_130130_(Math.min(MAX_LINES, pkt.lines.size()));
        for (int i = 0; i < Math.min(MAX_LINES, pkt.lines.size()); i++) {
            // MAX_LENGTH is the same figure decode passes to m_130136_ for each line.
            buf.m_130072_(pkt.lines.get(i), MAX_LENGTH);
        }
    }

    public static SyncStudyPacket decode(FriendlyByteBuf buf) {
        int id = buf.m_130242_();
        // Clamping here as well keeps the decoded list at four lines at most.
        int count = Math.min(MAX_LINES, buf.m_130242_());
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < count; i++) lines.add(buf.m_130136_(MAX_LENGTH));
        return new SyncStudyPacket(id, lines);
    }

    public static void handle(SyncStudyPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> StudyMemory.learn(pkt.entityId, pkt.lines));
        ctx.get().setPacketHandled(true);
    }
}
