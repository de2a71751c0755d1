// Stand-in for Minecraft 1.20.1: Parrot, declared as the mod calls it.
package net.minecraft.world.entity.animal;

public class Parrot extends net.minecraft.world.entity.TamableAnimal implements FlyingAnimal {
}
