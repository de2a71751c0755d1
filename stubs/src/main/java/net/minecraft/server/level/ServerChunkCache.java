// Stand-in for Minecraft 1.20.1: ServerChunkCache, a server level's chunk source; tickets keep chunks loaded.
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkSource;

/**
 * Tickets are not kept here: the type and value are ignored and the whole square loads at once,
 * whereas vanilla only records a ticket and loads the chunks later.
 */
public class ServerChunkCache extends ChunkSource {
    public ServerChunkCache(ServerLevel level) { super(level); }

    /** Loads the chunks within the radius (every chunk stays loaded here, so the ticket adds nothing more). */
    public <T> void m_8387_(TicketType<T> type, ChunkPos pos, int radius, T value) {
        for (int dx = -radius; dx <= radius; dx++)
            for (int dz = -radius; dz <= radius; dz++) level.m_6325_(pos.x + dx, pos.z + dz);
    }
}
