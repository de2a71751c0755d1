// Stand-in for Minecraft 1.20.1: EntityRendererProvider, makes an entity type's renderer.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> m_174009_(Context context);

    public static class Context {
        private final EntityRenderDispatcher dispatcher;

        /**
         * Minecraft's context also carries models, fonts and resources.
         */
        public Context(EntityRenderDispatcher dispatcher) {
            this.dispatcher = dispatcher;
        }

        public EntityRenderDispatcher m_174022_() {
            return dispatcher;
        }
    }
}
