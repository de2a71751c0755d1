// Stand-in for Minecraft 1.20.1 (Blaze3D): VertexConsumer. Takes vertices and draws nothing.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Every default ignores its input and returns this consumer; Minecraft's methods are abstract and
 * write vertex data.
 */
public interface VertexConsumer {
    /** A consumer that ignores everything. */
    VertexConsumer NONE = new VertexConsumer() {
    };

    default VertexConsumer m_252986_(Matrix4f matrix, float x, float y, float z) {
        return this;
    }

    default VertexConsumer m_6122_(int r, int g, int b, int a) {
        return this;
    }

    default VertexConsumer m_85950_(float r, float g, float b, float a) {
        return this;
    }

    default VertexConsumer m_7421_(float u, float v) {
        return this;
    }

    default VertexConsumer m_86008_(int overlay) {
        return this;
    }

    default VertexConsumer m_85969_(int light) {
        return this;
    }

    default VertexConsumer m_252939_(Matrix3f matrix, float x, float y, float z) {
        return this;
    }

    default void m_5752_() {
    }
}
