// Stand-in for Minecraft 1.20.1: DiggerItem, declared as the mod calls it.
package net.minecraft.world.item;

public class DiggerItem extends TieredItem {
}
