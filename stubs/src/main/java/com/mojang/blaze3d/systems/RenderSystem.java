// Stand-in for Minecraft 1.20.1 (Blaze3D): RenderSystem. There is no GPU state; these do nothing.
package com.mojang.blaze3d.systems;

/**
 * Both methods do nothing here, while RenderSystem toggles OpenGL depth testing.
 */
public class RenderSystem {
    public static void disableDepthTest() {
    }

    public static void enableDepthTest() {
    }
}
