// Stand-in for Minecraft 1.20.1: LevelStem, a dimension definition (type and generator).
package net.minecraft.world.level.dimension;

/**
 * Holds no type or generator, unlike Minecraft's record.
 */
public class LevelStem {
}
