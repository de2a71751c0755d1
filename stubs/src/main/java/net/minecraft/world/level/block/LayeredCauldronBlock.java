// Stand-in for Minecraft 1.20.1: LayeredCauldronBlock, declared as the mod calls it.
package net.minecraft.world.level.block;

public class LayeredCauldronBlock extends AbstractCauldronBlock {
}
