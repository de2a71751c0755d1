// Stand-in for Minecraft 1.20.1: DamageTypes, declared as the mod calls it.
package net.minecraft.world.damagesource;

public class DamageTypes {
}
