// Stand-in for Minecraft 1.20.1: Advancement, one advancement of the tree.
package net.minecraft.advancements;

public class Advancement {
}
