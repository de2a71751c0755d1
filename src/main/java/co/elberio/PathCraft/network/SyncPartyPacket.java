/*
 * Sends the party state for the client's frames. Encode writes a member count and each member's
 * fields, then the leader id and the inviter's name. Decode reads them in that order before handle
 * passes all three to PartyFrames on the client.
 */
package co.elberio.PathCraft.network;

import co.elberio.PathCraft.client.PartyFrames;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → client: the party members to draw as frames, the leader's id, and the name of
 * whoever sent a pending invite (empty if none).
 */
public record SyncPartyPacket(List<SyncPartyPacket.Entry> members, UUID leader, String invitedBy) {

    /** One member's frame: id, name, level, class, health and online state. */
    public record Entry(UUID id, String name, int level, String classId, float health, float maxHealth, boolean online) {}

    /** Leader id used when there is no leader. */
    public static final UUID NO_LEADER = new UUID(0L, 0L);

    /**
     * Copying makes the member list unmodifiable, so later changes to the caller's list do not
     * alter a packet already built.
     */
    public SyncPartyPacket {
        members = List.copyOf(members);
    }

    /**
     * Used when there is no pending invite; the empty inviter name is what the record's doc treats
     * as none.
     */
    public SyncPartyPacket(List<Entry> members, UUID leader) {
        this(members, leader, "");
    }

    public static void encode(SyncPartyPacket pkt, FriendlyByteBuf buf) {
        buf.m_130130_(pkt.members.size());
        for (Entry e : pkt.members) {
            // Entry fields are written in declaration order, which decode's constructor call
            // mirrors argument by argument.
            buf.m_130077_(e.id);
            buf.m_130072_(e.name, 64);
            buf.m_130130_(e.level);
            buf.m_130072_(e.classId, 128);
            buf.writeFloat(e.health);
            buf.writeFloat(e.maxHealth);
            buf.writeBoolean(e.online);
        }
        buf.m_130077_(pkt.leader);
        buf.m_130072_(pkt.invitedBy, 64);
    }

    public static SyncPartyPacket decode(FriendlyByteBuf buf) {
        // Decode reads at most 64 entries, whatever count arrives.
        int count = Math.min(buf.m_130242_(), 64);
        List<Entry> members = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            members.add(new Entry(buf.m_130259_(), buf.m_130136_(64), buf.m_130242_(),
                    buf.m_130136_(128), buf.readFloat(), buf.readFloat(), buf.readBoolean()));
        }
        UUID leader = buf.m_130259_();
        String invitedBy = buf.m_130136_(64);
        return new SyncPartyPacket(members, leader, invitedBy);
    }

    public static void handle(SyncPartyPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> PartyFrames.update(pkt.members, pkt.leader, pkt.invitedBy));
        ctx.get().setPacketHandled(true);
    }
}
