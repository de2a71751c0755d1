// Stand-in for Minecraft Forge 47 (1.20.1): ExplosionEvent, an explosion in a level (Detonate: what it will destroy and hit).
package net.minecraftforge.event.level;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ExplosionEvent extends net.minecraftforge.eventbus.api.Event {
    private final Level level;

    public ExplosionEvent(Level level) {
        this.level = level;
    }

    public Level getLevel() { return level; }

    /** Listeners may remove blocks and entities from the lists before the explosion applies. */
    public static class Detonate extends ExplosionEvent {
        private final List<BlockPos> blocks;

        /**
         * entityList is dropped; Forge's Detonate exposes it through getAffectedEntities().
         */
        public Detonate(Level level, List<BlockPos> blocks, List<Entity> entityList) {
            super(level);
            this.blocks = blocks;
        }

        public List<BlockPos> getAffectedBlocks() { return blocks; }
    }
}
