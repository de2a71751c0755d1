/*
 * Carries a spell id, a start time, a tick count, a shape kind and three shape measurements from
 * server to client, where CastHud.update receives the decoded record. NONE stands for the absence
 * of a cast.
 */
package co.elberio.PathCraft.network;

import co.elberio.PathCraft.client.CastHud;
import co.elberio.PathCraft.model.CastShape;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → client: the caster's in-progress cast, for
 * {@link CastHud}. An empty spell id means no cast.
 */
public record SyncCastPacket(String spell, long start, int ticks,
        CastShape.Kind shape, float size, float halfAngle, float range) {

    /** The "no cast in progress" sync (empty spell id). */
    public static final SyncCastPacket NONE =
            new SyncCastPacket("", 0L, 0, CastShape.Kind.NONE, 0f, 0f, 0f);

    /**
     * True for NONE and for any packet whose spell id is empty, whatever its other fields hold.
     */
    public boolean none() {
        return spell.isEmpty();
    }

    /**
     * Field order here must match, exactly, the constructor arguments read in decode, since
     * nothing in the stream marks where one field ends.
     */
    public static void encode(SyncCastPacket msg, FriendlyByteBuf buf) {
        // This 128 limit must equal the one passed when decoding.
        buf.m_130072_(msg.spell, 128);
        buf.writeLong(msg.start);
        buf.m_130130_(msg.ticks);
        buf.m_130068_(msg.shape);
        buf.writeFloat(msg.size);
        buf.writeFloat(msg.halfAngle);
        buf.writeFloat(msg.range);
    }

    public static SyncCastPacket decode(FriendlyByteBuf buf) {
        return new SyncCastPacket(buf.m_130136_(128), buf.readLong(),
                buf.m_130242_(), buf.m_130066_(CastShape.Kind.class),
                buf.readFloat(), buf.readFloat(), buf.readFloat());
    }

    public static void handle(SyncCastPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // DistExecutor runs the inner lambda only on the physical client, so a dedicated server
        // never loads CastHud through this handler.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> CastHud.update(msg));
        ctx.get().setPacketHandled(true);
    }
}
