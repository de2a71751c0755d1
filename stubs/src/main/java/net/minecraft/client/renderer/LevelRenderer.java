// Stand-in for Minecraft 1.20.1: LevelRenderer, declared as the mod calls it.
package net.minecraft.client.renderer;

public class LevelRenderer {
}
