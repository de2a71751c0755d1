// Stand-in for Minecraft 1.20.1: MobType, declared as the mod calls it.
package net.minecraft.world.entity;

public class MobType {
}
