// Stand-in for Minecraft 1.20.1: Structure, a kind of generated structure (known by its registry id).
package net.minecraft.world.level.levelgen.structure;

/**
 * Empty, unlike Minecraft's abstract Structure.
 */
public class Structure {
}
