// Stand-in for Minecraft 1.20.1: FlatLevelGeneratorSettings, a superflat layout (nothing of it is
// generated here).
package net.minecraft.world.level.levelgen.flat;

import java.util.List;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;

public class FlatLevelGeneratorSettings {
    /**
     * Keeps none of its arguments, unlike Minecraft's.
     */
    public FlatLevelGeneratorSettings(Optional<?> structureOverrides, Holder<Biome> biome, List<?> lakes) { }
}
