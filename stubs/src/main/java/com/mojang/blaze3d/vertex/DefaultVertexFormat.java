// Stand-in for Minecraft 1.20.1 (Blaze3D): DefaultVertexFormat, the standard vertex layouts.
package com.mojang.blaze3d.vertex;

/**
 * Its field is a VertexFormat that has no elements.
 */
public class DefaultVertexFormat {
    /** POSITION_COLOR_NORMAL */
    public static final VertexFormat f_166851_ = new VertexFormat();
}
