// Stand-in for Minecraft 1.20.1 (Blaze3D): VertexFormat, the layout of a vertex.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    /**
     * Only three of Minecraft's modes, and without their vertex counts.
     */
    public enum Mode {
        LINES, QUADS, TRIANGLES
    }
}
