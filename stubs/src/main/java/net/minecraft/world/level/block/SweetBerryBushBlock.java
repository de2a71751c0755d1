// Stand-in for Minecraft 1.20.1: SweetBerryBushBlock, declared as the mod calls it.
package net.minecraft.world.level.block;

public class SweetBerryBushBlock extends Block implements BonemealableBlock {
}
