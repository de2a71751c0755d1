// Stand-in for Minecraft Forge 47 (1.20.1): RenderLivingEvent, a living entity about to be drawn.
package net.minecraftforge.client.event;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;

public abstract class RenderLivingEvent<T extends LivingEntity, M> extends net.minecraftforge.eventbus.api.Event {
    private final T entity;
    private final LivingEntityRenderer<T, M> renderer;

    /**
     * Forge's also takes partial tick, pose stack, buffer source and packed light.
     */
    protected RenderLivingEvent(T entity, LivingEntityRenderer<T, M> renderer) {
        this.entity = entity;
        this.renderer = renderer;
    }

    public T getEntity() {
        return entity;
    }

    public LivingEntityRenderer<T, M> getRenderer() {
        return renderer;
    }

    @Cancelable
    public static class Pre<T extends LivingEntity, M> extends RenderLivingEvent<T, M> {
        public Pre(T entity, LivingEntityRenderer<T, M> renderer) {
            super(entity, renderer);
        }
    }
}
