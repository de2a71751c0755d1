// Stand-in for Minecraft 1.20.1: DoubleBlockHalf, declared as the mod calls it.
package net.minecraft.world.level.block.state.properties;

public enum DoubleBlockHalf implements net.minecraft.util.StringRepresentable {
    ;
}
