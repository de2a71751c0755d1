// Stand-in for Minecraft 1.20.1: Potion, a registered potion kind.
package net.minecraft.world.item.alchemy;

public class Potion {
}
