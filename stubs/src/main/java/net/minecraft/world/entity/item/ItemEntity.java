// Stand-in for Minecraft 1.20.1: ItemEntity, declared as the mod calls it.
package net.minecraft.world.entity.item;

public class ItemEntity extends net.minecraft.world.entity.Entity {
}
