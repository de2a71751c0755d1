// Stand-in for Minecraft 1.20.1: BlockPlaceContext, declared as the mod calls it.
package net.minecraft.world.item.context;

public class BlockPlaceContext extends UseOnContext {
}
