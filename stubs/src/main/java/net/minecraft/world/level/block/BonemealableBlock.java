// Stand-in for Minecraft 1.20.1: BonemealableBlock, declared as the mod calls it.
package net.minecraft.world.level.block;

public interface BonemealableBlock {
}
