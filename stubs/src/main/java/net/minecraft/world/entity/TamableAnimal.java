// Stand-in for Minecraft 1.20.1: TamableAnimal, declared as the mod calls it.
package net.minecraft.world.entity;

public abstract class TamableAnimal extends net.minecraft.world.entity.animal.Animal implements OwnableEntity {
}
