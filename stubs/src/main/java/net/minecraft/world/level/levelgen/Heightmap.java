// Stand-in for Minecraft 1.20.1: Heightmap, declared as the mod calls it.
package net.minecraft.world.level.levelgen;

public class Heightmap {
    public enum Types {
        ;
    }
}
