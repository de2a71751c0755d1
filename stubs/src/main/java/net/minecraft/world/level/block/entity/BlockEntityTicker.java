// Stand-in for Minecraft 1.20.1: BlockEntityTicker, declared as the mod calls it.
package net.minecraft.world.level.block.entity;

public interface BlockEntityTicker<T extends BlockEntity> {
}
