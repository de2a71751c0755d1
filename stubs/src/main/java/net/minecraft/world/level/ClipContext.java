// Stand-in for Minecraft 1.20.1: ClipContext, declared as the mod calls it.
package net.minecraft.world.level;

public class ClipContext {
    public enum Block {
        ;
    }
    public enum Fluid {
        ;
    }
}
