// Stand-in for Minecraft 1.20.1: Potions, declared as the mod calls it.
package net.minecraft.world.item.alchemy;

public class Potions {
}
