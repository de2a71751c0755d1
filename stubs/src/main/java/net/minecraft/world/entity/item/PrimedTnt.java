// Stand-in for Minecraft 1.20.1: PrimedTnt, declared as the mod calls it.
package net.minecraft.world.entity.item;

public class PrimedTnt extends net.minecraft.world.entity.Entity {
}
