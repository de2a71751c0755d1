// Stand-in for Minecraft 1.20.1: TrapDoorBlock, declared as the mod calls it.
package net.minecraft.world.level.block;

public class TrapDoorBlock extends Block {
}
