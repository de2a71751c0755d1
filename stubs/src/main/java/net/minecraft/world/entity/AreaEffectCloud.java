// Stand-in for Minecraft 1.20.1: AreaEffectCloud, declared as the mod calls it.
package net.minecraft.world.entity;

public class AreaEffectCloud extends Entity {
}
