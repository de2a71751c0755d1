// Stand-in for Minecraft 1.20.1: Path, declared as the mod calls it.
package net.minecraft.world.level.pathfinder;

public class Path {
}
