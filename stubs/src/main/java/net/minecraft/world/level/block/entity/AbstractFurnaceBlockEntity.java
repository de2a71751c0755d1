// Stand-in for Minecraft 1.20.1: AbstractFurnaceBlockEntity, declared as the mod calls it.
package net.minecraft.world.level.block.entity;

public abstract class AbstractFurnaceBlockEntity extends BaseContainerBlockEntity {
}
