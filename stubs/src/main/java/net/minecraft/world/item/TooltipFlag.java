// Stand-in for Minecraft 1.20.1: TooltipFlag, whether a tooltip shows the advanced lines.
package net.minecraft.world.item;

/**
 * Empty here, while Minecraft's interface says whether tooltips are advanced.
 */
public interface TooltipFlag {
}
