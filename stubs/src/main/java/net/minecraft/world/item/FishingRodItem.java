// Stand-in for Minecraft 1.20.1: FishingRodItem, declared as the mod calls it.
package net.minecraft.world.item;

public class FishingRodItem extends Item {
}
