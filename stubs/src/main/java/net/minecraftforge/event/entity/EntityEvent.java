// Stand-in for Minecraft Forge 47 (1.20.1): EntityEvent, an event about one entity.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;

public class EntityEvent extends net.minecraftforge.eventbus.api.Event {
    private final Entity entity;

    public EntityEvent(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }

    /** Fired when an entity's size is (re)computed; listeners may change the new size and eye height. */
    public static class Size extends EntityEvent {
        private final Pose pose;
        private EntityDimensions newSize;
        private float newEyeHeight;

        /**
         * Old size and old eye height are dropped here; Forge keeps them for getOldSize and
         * getOldEyeHeight.
         */
        public Size(Entity entity, Pose pose, EntityDimensions oldSize, EntityDimensions newSize, float oldEyeHeight, float newEyeHeight) {
            super(entity);
            this.pose = pose;
            this.newSize = newSize;
            this.newEyeHeight = newEyeHeight;
        }

        public EntityDimensions getNewSize() { return newSize; }
        /** Sets the new size; with {@code updateEyeHeight} the eye height follows it as the entity computes it. */
        public void setNewSize(EntityDimensions size, boolean updateEyeHeight) {
            newSize = size;
            if (updateEyeHeight) newEyeHeight = getEntity().getEyeHeightAccess(pose, size);
        }
        public float getNewEyeHeight() { return newEyeHeight; }
        public void setNewEyeHeight(float height) { newEyeHeight = height; }
    }
}
