// Stand-in for Minecraft 1.20.1: Node, declared as the mod calls it.
package net.minecraft.world.level.pathfinder;

public class Node {
}
