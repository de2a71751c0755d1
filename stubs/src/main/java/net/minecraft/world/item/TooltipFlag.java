// Stand-in for Minecraft 1.20.1: TooltipFlag, declared as the mod calls it.
package net.minecraft.world.item;

public interface TooltipFlag {
}
