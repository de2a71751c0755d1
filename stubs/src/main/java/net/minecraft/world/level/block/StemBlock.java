// Stand-in for Minecraft 1.20.1: StemBlock, declared as the mod calls it.
package net.minecraft.world.level.block;

public class StemBlock extends Block implements BonemealableBlock {
}
