// Stand-in for Minecraft 1.20.1: ThrownItemRenderer, declared as the mod calls it.
package net.minecraft.client.renderer.entity;

public class ThrownItemRenderer<T extends net.minecraft.world.entity.Entity> extends EntityRenderer<T> {
}
