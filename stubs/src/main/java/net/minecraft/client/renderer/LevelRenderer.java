// Stand-in for Minecraft 1.20.1: LevelRenderer. Draws nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.phys.AABB;

/**
 * Minecraft writes the box's edge lines.
 */
public class LevelRenderer {
    /** renderLineBox */
    public static void m_109646_(PoseStack pose, VertexConsumer lines, AABB box, float r, float g, float b,
            float a) {
    }
}
