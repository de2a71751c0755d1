// Stand-in for Minecraft 1.20.1: HangingEntity, declared as the mod calls it.
package net.minecraft.world.entity.decoration;

public abstract class HangingEntity extends net.minecraft.world.entity.Entity {
}
