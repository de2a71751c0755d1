// Stand-in for Minecraft 1.20.1: ShieldItem, declared as the mod calls it.
package net.minecraft.world.item;

public class ShieldItem extends Item {
}
