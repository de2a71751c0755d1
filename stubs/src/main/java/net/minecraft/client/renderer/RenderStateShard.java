// Stand-in for Minecraft 1.20.1: RenderStateShard, declared as the mod calls it.
package net.minecraft.client.renderer;

public abstract class RenderStateShard {
    public static class LayeringStateShard extends RenderStateShard {
    }
    public static class LineStateShard extends RenderStateShard {
    }
}
