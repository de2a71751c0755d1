// Stand-in for Minecraft 1.20.1: Monster, declared as the mod calls it.
package net.minecraft.world.entity.monster;

public abstract class Monster extends net.minecraft.world.entity.PathfinderMob implements Enemy {
}
