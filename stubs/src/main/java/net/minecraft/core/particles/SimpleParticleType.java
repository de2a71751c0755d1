// Stand-in for Minecraft 1.20.1: SimpleParticleType, a particle with no options of its own.
package net.minecraft.core.particles;

public class SimpleParticleType implements ParticleOptions {
    @Override public String toString() {
        var id = net.minecraftforge.registries.ForgeRegistries.PARTICLE_TYPES.getKey(this);
        return id == null ? "particle" : id.toString();
    }
}
