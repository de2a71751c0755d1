// Stand-in for Minecraft 1.20.1: SpellcasterIllager, declared as the mod calls it.
package net.minecraft.world.entity.monster;

public abstract class SpellcasterIllager extends Monster {
}
