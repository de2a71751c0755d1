/*
 * Transfers a two-level map, from kind to id to JSON text, from server to client, and on the
 * client hands the rebuilt map to PathCraftData.applySynced. The stream holds a kind count, then
 * for each kind its name, a file count, and the id and JSON pairs.
 */
package co.elberio.PathCraft.network;

import co.elberio.PathCraft.data.PathCraftData;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → client: data files per kind, keyed by id. Entries arrive
 * as raw JSON strings.
 */
public record SyncDataPacket(Map<String, Map<String, String>> kinds) {

    /**
     * Upper bound of 262144 characters for each JSON text. encode and decode pass the same value,
     * while kind names and ids use the buffer's default limit instead.
     */
    private static final int MAX_FILE = 256 * 1024;

    public static void encode(SyncDataPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.kinds.size());
        msg.kinds.forEach((kind, files) -> {
            buf.m_130070_(kind);
            buf.m_130130_(files.size());
            files.forEach((id, json) -> {
                buf.m_130070_(id);
                buf.m_130072_(json, MAX_FILE);
            });
        });
    }

    /**
     * Builds fresh HashMaps, so the key order the server iterated in is not kept. If an id
     * repeated within one kind, only the last JSON read would remain.
     */
    public static SyncDataPacket decode(FriendlyByteBuf buf) {
        Map<String, Map<String, String>> kinds = new HashMap<>();
        int kindCount = buf.m_130242_();
        for (int i = 0; i < kindCount; i++) {
            String kind = buf.m_130277_();
            Map<String, String> files = new HashMap<>();
            int fileCount = buf.m_130242_();
            for (int j = 0; j < fileCount; j++) {
                files.put(buf.m_130277_(), buf.m_130136_(MAX_FILE));
            }
            kinds.put(kind, files);
        }
        return new SyncDataPacket(kinds);
    }

    public static void handle(SyncDataPacket msg, Supplier<NetworkEvent.Context> ctx) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> PathCraftData.applySynced(msg.kinds));
        ctx.get().setPacketHandled(true);
    }
}
