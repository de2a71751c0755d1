// Stand-in for Minecraft 1.20.1: SaplingBlock, declared as the mod calls it.
package net.minecraft.world.level.block;

public class SaplingBlock extends Block implements BonemealableBlock {
}
