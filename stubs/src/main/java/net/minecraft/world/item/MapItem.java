// Stand-in for Minecraft 1.20.1: MapItem, declared as the mod calls it.
package net.minecraft.world.item;

public class MapItem extends Item {
}
