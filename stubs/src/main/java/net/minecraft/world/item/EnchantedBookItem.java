// Stand-in for Minecraft 1.20.1: EnchantedBookItem, declared as the mod calls it.
package net.minecraft.world.item;

public class EnchantedBookItem extends Item {
}
