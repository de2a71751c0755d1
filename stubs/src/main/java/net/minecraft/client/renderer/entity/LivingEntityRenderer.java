// Stand-in for Minecraft 1.20.1: LivingEntityRenderer, a renderer that draws a model.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, M> extends EntityRenderer<T> {
    protected M f_115290_;

    /**
     * Minecraft's also takes a shadow radius.
     */
    protected LivingEntityRenderer(EntityRendererProvider.Context context, M model) {
        super(context);
        this.f_115290_ = model;
    }

    /** getModel */
    public M m_7200_() {
        return f_115290_;
    }
}
