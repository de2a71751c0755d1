// Stand-in for Minecraft 1.20.1: Item, declared as the mod calls it.
package net.minecraft.world.item;

public class Item implements net.minecraft.world.level.ItemLike {
    public static class Properties {
    }
}
