// Stand-in for Minecraft 1.20.1: DimensionType, declared as the mod calls it.
package net.minecraft.world.level.dimension;

public class DimensionType {
}
