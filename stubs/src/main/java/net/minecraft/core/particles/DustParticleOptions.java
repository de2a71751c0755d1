// Stand-in for Minecraft 1.20.1: DustParticleOptions, declared as the mod calls it.
package net.minecraft.core.particles;

public class DustParticleOptions implements ParticleOptions {
}
