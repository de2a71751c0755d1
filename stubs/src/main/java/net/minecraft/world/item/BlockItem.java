// Stand-in for Minecraft 1.20.1: BlockItem, declared as the mod calls it.
package net.minecraft.world.item;

public class BlockItem extends Item {
}
