// Stand-in for Minecraft 1.20.1: FoodProperties, declared as the mod calls it.
package net.minecraft.world.food;

public class FoodProperties {
    public static class Builder {
    }
}
