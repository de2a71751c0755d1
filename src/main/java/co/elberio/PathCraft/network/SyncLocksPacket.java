/*
 * Carries lock marks from server to client: encode writes a count and then each mark's position
 * and size class, decode rebuilds the list in that same order, and handle passes the list to
 * LockMarks on the client.
 */
package co.elberio.PathCraft.network;

import co.elberio.PathCraft.client.LockMarks;
import co.elberio.PathCraft.world.Locks;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server → client: the lock marks, each a position and its size class. */
public record SyncLocksPacket(List<Locks.Mark> marks) {

    public static void encode(SyncLocksPacket pkt, FriendlyByteBuf buf) {
        // The count goes first so decode knows how many pairs follow, and within each mark pos
        // must stay before dc to match decode.
        buf.m_130130_(pkt.marks.size());
        for (Locks.Mark mark : pkt.marks) {
            buf.m_130064_(mark.pos());
            buf.m_130130_(mark.dc());
        }
    }

    public static SyncLocksPacket decode(FriendlyByteBuf buf) {
        int size = buf.m_130242_();
        List<Locks.Mark> marks = new ArrayList<>(Math.min(size, 64));
        for (int i = 0; i < size; i++) marks.add(new Locks.Mark(buf.m_130135_(), buf.m_130242_()));
        return new SyncLocksPacket(marks);
    }

    public static void handle(SyncLocksPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> LockMarks.update(pkt.marks));
        ctx.get().setPacketHandled(true);
    }
}
