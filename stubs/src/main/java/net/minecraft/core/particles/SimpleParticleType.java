// Stand-in for Minecraft 1.20.1: SimpleParticleType, declared as the mod calls it.
package net.minecraft.core.particles;

public class SimpleParticleType implements ParticleOptions {
}
