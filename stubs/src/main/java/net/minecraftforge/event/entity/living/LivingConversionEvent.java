// Stand-in for Minecraft Forge 47 (1.20.1): LivingConversionEvent, a living entity converts into another (e.g. zombie villager cured).
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;

public class LivingConversionEvent extends LivingEvent {
    public LivingConversionEvent(LivingEntity entity) {
        super(entity);
    }

    /** The conversion happened; the outcome is the new entity. */
    public static class Post extends LivingConversionEvent {

        /**
         * The outcome is dropped here, unlike Forge, where getOutcome returns it.
         */
        public Post(LivingEntity entity, LivingEntity outcome) {
            super(entity);
        }
    }
}
