// Stand-in for Minecraft 1.20.1: FlatLevelGeneratorSettings, a superflat layout: its biome (layers are not
// generated here).
package net.minecraft.world.level.levelgen.flat;

import java.util.List;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;

public class FlatLevelGeneratorSettings {
    private final Holder<Biome> biome;

    public FlatLevelGeneratorSettings(Optional<?> structureOverrides, Holder<Biome> biome, List<?> lakes) { this.biome = biome; }

    public Holder<Biome> m_226340_() { return biome; }
}
