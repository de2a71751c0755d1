// Stand-in for Minecraft 1.20.1: ItemUtils, declared as the mod calls it.
package net.minecraft.world.item;

public class ItemUtils {
}
