// Stand-in for Minecraft 1.20.1: RecipeType, declared as the mod calls it.
package net.minecraft.world.item.crafting;

public interface RecipeType<T> {
}
