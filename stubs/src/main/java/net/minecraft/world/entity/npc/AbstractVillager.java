// Stand-in for Minecraft 1.20.1: AbstractVillager, declared as the mod calls it.
package net.minecraft.world.entity.npc;

public abstract class AbstractVillager extends net.minecraft.world.entity.AgeableMob {
}
