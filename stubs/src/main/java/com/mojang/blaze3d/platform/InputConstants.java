// Stand-in for Minecraft 1.20.1 client rendering (Blaze3D): InputConstants, declared as the mod calls it.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public enum Type {
        ;
    }
}
