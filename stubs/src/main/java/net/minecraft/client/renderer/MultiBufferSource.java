// Stand-in for Minecraft 1.20.1: MultiBufferSource, a buffer per render type (nothing is drawn).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    public static class BufferSource implements MultiBufferSource {
        @Override
        public VertexConsumer m_6299_(RenderType type) {
            return VertexConsumer.NONE;
        }

        /** endBatch */
        public void m_109912_(RenderType type) {
        }
    }
}
