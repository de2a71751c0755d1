// Stand-in for Minecraft 1.20.1: EntityRenderer, declared as the mod calls it.
package net.minecraft.client.renderer.entity;

public abstract class EntityRenderer<T extends net.minecraft.world.entity.Entity> {
}
