// Stand-in for Minecraft Forge 47 (1.20.1): ChunkEvent, a chunk of a level loads.
package net.minecraftforge.event.level;

import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.chunk.LevelChunk;

public class ChunkEvent extends net.minecraftforge.eventbus.api.Event {
    private final LevelAccessor level;
    private final LevelChunk chunk;

    public ChunkEvent(LevelAccessor level, LevelChunk chunk) {
        this.level = level;
        this.chunk = chunk;
    }

    public LevelChunk getChunk() { return chunk; }
    public LevelAccessor getLevel() { return level; }

    public static class Load extends ChunkEvent {

        /**
         * newChunk is ignored; Forge keeps it for isNewChunk().
         */
        public Load(LevelAccessor level, LevelChunk chunk, boolean newChunk) {
            super(level, chunk);
        }
    }
}
