// Stand-in for Minecraft 1.20.1: AbstractCauldronBlock, declared as the mod calls it.
package net.minecraft.world.level.block;

public abstract class AbstractCauldronBlock extends Block {
}
