// Stand-in for Minecraft 1.20.1: FlyingMob, declared as the mod calls it.
package net.minecraft.world.entity;

public abstract class FlyingMob extends Mob {
}
