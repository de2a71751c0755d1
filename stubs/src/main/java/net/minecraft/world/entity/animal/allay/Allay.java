// Stand-in for Minecraft 1.20.1: Allay, declared as the mod calls it.
package net.minecraft.world.entity.animal.allay;

public class Allay extends net.minecraft.world.entity.PathfinderMob {
}
