// Stand-in for Minecraft 1.20.1: LeverBlock, declared as the mod calls it.
package net.minecraft.world.level.block;

public class LeverBlock extends Block {
}
