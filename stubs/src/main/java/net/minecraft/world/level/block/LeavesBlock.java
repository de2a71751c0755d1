// Stand-in for Minecraft 1.20.1: LeavesBlock, declared as the mod calls it.
package net.minecraft.world.level.block;

public class LeavesBlock extends Block {
}
