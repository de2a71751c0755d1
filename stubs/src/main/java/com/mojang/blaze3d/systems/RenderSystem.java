// Stand-in for Minecraft 1.20.1 client rendering (Blaze3D): RenderSystem, declared as the mod calls it.
package com.mojang.blaze3d.systems;

public class RenderSystem {
}
