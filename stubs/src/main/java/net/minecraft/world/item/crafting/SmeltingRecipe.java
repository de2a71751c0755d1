// Stand-in for Minecraft 1.20.1: SmeltingRecipe, declared as the mod calls it.
package net.minecraft.world.item.crafting;

public class SmeltingRecipe {
}
