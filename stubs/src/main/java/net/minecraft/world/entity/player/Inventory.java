// Stand-in for Minecraft 1.20.1: Inventory, declared as the mod calls it.
package net.minecraft.world.entity.player;

public class Inventory implements net.minecraft.world.Container {
}
