// Stand-in for Minecraft 1.20.1: Villager, declared as the mod calls it.
package net.minecraft.world.entity.npc;

public class Villager extends AbstractVillager {
}
