// Stand-in for Minecraft 1.20.1: Shapes, declared as the mod calls it.
package net.minecraft.world.phys.shapes;

public class Shapes {
}
