// Stand-in for Minecraft 1.20.1: EntityDimensions, declared as the mod calls it.
package net.minecraft.world.entity;

public class EntityDimensions {
}
