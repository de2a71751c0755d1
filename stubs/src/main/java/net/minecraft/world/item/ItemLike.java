// Stand-in for Minecraft 1.20.1: ItemLike, declared as the mod calls it.
package net.minecraft.world.item;

public interface ItemLike {
}
