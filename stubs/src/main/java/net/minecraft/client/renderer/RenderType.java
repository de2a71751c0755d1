// Stand-in for Minecraft 1.20.1: RenderType, declared as the mod calls it.
package net.minecraft.client.renderer;

public abstract class RenderType extends RenderStateShard {
    public static final class CompositeState {
    }
}
