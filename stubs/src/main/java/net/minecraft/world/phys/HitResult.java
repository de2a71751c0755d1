// Stand-in for Minecraft 1.20.1: HitResult, declared as the mod calls it.
package net.minecraft.world.phys;

public abstract class HitResult {
    public enum Type {
        ;
    }
}
