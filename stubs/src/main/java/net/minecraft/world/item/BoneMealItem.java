// Stand-in for Minecraft 1.20.1: BoneMealItem, declared as the mod calls it.
package net.minecraft.world.item;

public class BoneMealItem extends Item {
}
