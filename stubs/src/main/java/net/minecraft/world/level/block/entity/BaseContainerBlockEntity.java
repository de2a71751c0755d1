// Stand-in for Minecraft 1.20.1: BaseContainerBlockEntity, declared as the mod calls it.
package net.minecraft.world.level.block.entity;

public abstract class BaseContainerBlockEntity extends BlockEntity implements net.minecraft.world.Container, net.minecraft.world.MenuProvider {
}
