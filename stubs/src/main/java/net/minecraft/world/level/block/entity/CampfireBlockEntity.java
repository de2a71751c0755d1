// Stand-in for Minecraft 1.20.1: CampfireBlockEntity, declared as the mod calls it.
package net.minecraft.world.level.block.entity;

public class CampfireBlockEntity extends BlockEntity implements net.minecraft.world.Clearable {
}
