// Stand-in for Minecraft 1.20.1: CocoaBlock, declared as the mod calls it.
package net.minecraft.world.level.block;

public class CocoaBlock extends Block implements BonemealableBlock {
}
