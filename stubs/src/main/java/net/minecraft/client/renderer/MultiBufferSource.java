// Stand-in for Minecraft 1.20.1: MultiBufferSource, declared as the mod calls it.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
    public static class BufferSource implements MultiBufferSource {
    }
}
