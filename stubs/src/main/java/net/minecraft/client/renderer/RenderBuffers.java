// Stand-in for Minecraft 1.20.1: RenderBuffers, the buffers a frame draws into (nothing is drawn).
package net.minecraft.client.renderer;

public class RenderBuffers {
    private final MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();

    public MultiBufferSource.BufferSource m_110104_() {
        return buffers;
    }
}
