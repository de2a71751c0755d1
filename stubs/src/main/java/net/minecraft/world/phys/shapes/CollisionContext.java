// Stand-in for Minecraft 1.20.1: CollisionContext, declared as the mod calls it.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
}
