// Stand-in for Minecraft 1.20.1: DamageSource, declared as the mod calls it.
package net.minecraft.world.damagesource;

public class DamageSource {
}
