// Stand-in for Minecraft 1.20.1: ParticleTypes, declared as the mod calls it.
package net.minecraft.core.particles;

public class ParticleTypes {
}
