// Stand-in for Minecraft 1.20.1: FoodData, declared as the mod calls it.
package net.minecraft.world.food;

public class FoodData {
}
