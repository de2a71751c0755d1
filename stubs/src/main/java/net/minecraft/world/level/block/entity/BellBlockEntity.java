// Stand-in for Minecraft 1.20.1: BellBlockEntity, declared as the mod calls it.
package net.minecraft.world.level.block.entity;

public class BellBlockEntity extends BlockEntity {
}
