// Stand-in for Minecraft 1.20.1: BlockTags, declared as the mod calls it.
package net.minecraft.tags;

public class BlockTags {
}
