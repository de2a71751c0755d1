// Stand-in for Minecraft 1.20.1 client rendering (Blaze3D): PoseStack, declared as the mod calls it.
package com.mojang.blaze3d.vertex;

public class PoseStack {
    public static final class Pose {
    }
}
