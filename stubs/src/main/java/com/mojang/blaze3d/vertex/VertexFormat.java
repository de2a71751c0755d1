// Stand-in for Minecraft 1.20.1 client rendering (Blaze3D): VertexFormat, declared as the mod calls it.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public enum Mode {
        ;
    }
}
