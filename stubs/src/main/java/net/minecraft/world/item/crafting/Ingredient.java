// Stand-in for Minecraft 1.20.1: Ingredient, declared as the mod calls it.
package net.minecraft.world.item.crafting;

public class Ingredient {
}
