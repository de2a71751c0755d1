// Stand-in for Minecraft 1.20.1: EntityRenderDispatcher, declared as the mod calls it.
package net.minecraft.client.renderer.entity;

public class EntityRenderDispatcher {
}
