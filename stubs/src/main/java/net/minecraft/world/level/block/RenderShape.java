// Stand-in for Minecraft 1.20.1: RenderShape, declared as the mod calls it.
package net.minecraft.world.level.block;

public enum RenderShape {
    ;
}
