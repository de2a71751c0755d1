// Stand-in for Minecraft Forge 47 (1.20.1): LivingEvent, an event about one living entity.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class LivingEvent extends net.minecraftforge.event.entity.EntityEvent {
    private final LivingEntity livingEntity;

    public LivingEvent(LivingEntity entity) {
        super(entity);
        livingEntity = entity;
    }

    @Override
    public LivingEntity getEntity() {
        return livingEntity;
    }

    /** Each tick of a living entity (cancel to skip its tick). */
    @net.minecraftforge.eventbus.api.Cancelable
    public static class LivingTickEvent extends LivingEvent {
        public LivingTickEvent(LivingEntity e) { super(e); }
    }

    public static class LivingJumpEvent extends LivingEvent {
        public LivingJumpEvent(LivingEntity e) { super(e); }
    }

    /** How visible this entity is to a looking entity; listeners multiply the modifier. */
    public static class LivingVisibilityEvent extends LivingEvent {
        /**
         * Nothing reads the modifier back here, unlike Forge's getVisibilityModifier, so listeners
         * can scale it but callers cannot see the product.
         */
        private double visibilityModifier;
        private final Entity lookingEntity;

        public LivingVisibilityEvent(LivingEntity livingEntity, Entity lookingEntity, double originalMultiplier) {
            super(livingEntity);
            this.visibilityModifier = originalMultiplier;
            this.lookingEntity = lookingEntity;
        }

        public void modifyVisibility(double mod) { visibilityModifier *= mod; }
        public Entity getLookingEntity() { return lookingEntity; }
    }
}
