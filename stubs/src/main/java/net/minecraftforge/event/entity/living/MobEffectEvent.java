// Stand-in for Minecraft Forge 47 (1.20.1): MobEffectEvent, events about a living entity's effects.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public abstract class MobEffectEvent extends LivingEvent {
    protected final MobEffectInstance effectInstance;

    public MobEffectEvent(LivingEntity living, MobEffectInstance effectInstance) {
        super(living);
        this.effectInstance = effectInstance;
    }

    public MobEffectInstance getEffectInstance() { return effectInstance; }

    /** Whether an effect may be applied: DENY blocks it, ALLOW forces it, DEFAULT asks the entity. */
    @net.minecraftforge.eventbus.api.HasResult
    public static class Applicable extends MobEffectEvent {
        public Applicable(LivingEntity living, MobEffectInstance effectInstance) {
            super(living, effectInstance);
        }
    }

    /** An effect was added (or replaced an old instance). */
    public static class Added extends MobEffectEvent {
        private final Entity source;

        /**
         * oldEffectInstance is dropped here, unlike Forge, where getOldEffectInstance returns the
         * replaced instance.
         */
        public Added(LivingEntity living, MobEffectInstance oldEffectInstance, MobEffectInstance newEffectInstance, Entity source) {
            super(living, newEffectInstance);
            this.source = source;
        }

        public Entity getEffectSource() { return source; }
    }
}
