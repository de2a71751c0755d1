// Stand-in for Minecraft 1.20.1: FlatLevelSource, a generator that makes a superflat level.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings;

public class FlatLevelSource extends net.minecraft.world.level.chunk.ChunkGenerator {
    /**
     * Ignores the settings, unlike Minecraft, which builds its layers from them.
     */
    public FlatLevelSource(FlatLevelGeneratorSettings settings) { }
}
