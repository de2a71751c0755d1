// Stand-in for Minecraft 1.20.1: OverlayTexture, declared as the mod calls it.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
}
