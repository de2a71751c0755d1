// Stand-in for Minecraft 1.20.1: ElytraItem, declared as the mod calls it.
package net.minecraft.world.item;

public class ElytraItem extends Item {
}
