// Stand-in for Minecraft 1.20.1: Enchantments, declared as the mod calls it.
package net.minecraft.world.item.enchantment;

public class Enchantments {
}
