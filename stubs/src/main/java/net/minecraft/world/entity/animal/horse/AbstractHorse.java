// Stand-in for Minecraft 1.20.1: AbstractHorse, declared as the mod calls it.
package net.minecraft.world.entity.animal.horse;

public abstract class AbstractHorse extends net.minecraft.world.entity.animal.Animal implements net.minecraft.world.entity.OwnableEntity {
}
