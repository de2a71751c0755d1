// Stand-in for Minecraft 1.20.1: BlockState, declared as the mod calls it.
package net.minecraft.world.level.block.state;

public class BlockState {
}
