// Stand-in for Minecraft 1.20.1: GrassBlock, declared as the mod calls it.
package net.minecraft.world.level.block;

public class GrassBlock extends Block implements BonemealableBlock {
}
