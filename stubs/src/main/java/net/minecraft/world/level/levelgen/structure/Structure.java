// Stand-in for Minecraft 1.20.1: Structure, declared as the mod calls it.
package net.minecraft.world.level.levelgen.structure;

public class Structure {
}
