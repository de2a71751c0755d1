/*
 * Sends the full list of a player's companions from server to client, where
 * ClientCompanions.update receives it. Each Entry is written field by field in a fixed order.
 * decode rebuilds the entries in that same order and caps how many it accepts.
 */
package co.elberio.PathCraft.network;

import co.elberio.PathCraft.client.ClientCompanions;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → client: the player's companions, as a full sync.
 */
public record SyncCompanionsPacket(List<Entry> companions) {

    /**
     * One companion's shown state. The codec below limits name, sort and order to 128, 32 and 16
     * characters.
     */
    public record Entry(UUID id, String name, String sort, int level,
            String order, float health, float maxHealth, double cr, long ticksLeft) {}

    /**
     * List.copyOf makes the stored list unmodifiable and throws on null elements, so later changes
     * to the caller's list do not reach the packet.
     */
    public SyncCompanionsPacket {
        companions = List.copyOf(companions);
    }

    public static void encode(SyncCompanionsPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.companions.size());
        for (Entry e : msg.companions) {
            buf.m_130077_(e.id);
            buf.m_130072_(e.name, 128);
            buf.m_130072_(e.sort, 32);
            buf.m_130130_(e.level);
            buf.m_130072_(e.order, 16);
            buf.writeFloat(e.health);
            buf.writeFloat(e.maxHealth);
            buf.writeDouble(e.cr);
            buf.m_130103_(e.ticksLeft + 1L);   // shifted so -1 encodes as 0
        }
    }

    public static SyncCompanionsPacket decode(FriendlyByteBuf buf) {
        // The count read is capped at 64, so a count of 70 yields 64 entries.
        int count = Math.min(buf.m_130242_(), 64);
        List<Entry> companions = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            companions.add(new Entry(buf.m_130259_(), buf.m_130136_(128),
                    buf.m_130136_(32), buf.m_130242_(), buf.m_130136_(16),
                    buf.readFloat(), buf.readFloat(), buf.readDouble(),
                    buf.m_130258_() - 1L));
        }
        return new SyncCompanionsPacket(companions);
    }

    public static void handle(SyncCompanionsPacket msg,
            Supplier<NetworkEvent.Context> ctx) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientCompanions.update(msg.companions));
        ctx.get().setPacketHandled(true);
    }
}
