// Stand-in for Minecraft 1.20.1: Direction, declared as the mod calls it.
package net.minecraft.core;

public enum Direction {
    ;
    public enum Axis {
        ;
    }
    public enum Plane {
        ;
    }
}
