// Stand-in for Minecraft 1.20.1: FlatLevelGeneratorSettings, declared as the mod calls it.
package net.minecraft.world.level.levelgen.flat;

public class FlatLevelGeneratorSettings {
}
