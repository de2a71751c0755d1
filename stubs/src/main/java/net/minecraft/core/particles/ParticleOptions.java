// Stand-in for Minecraft 1.20.1: ParticleOptions, declared as the mod calls it.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
