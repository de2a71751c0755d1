// Stand-in for Minecraft 1.20.1: ClientLevel, the client's copy of the level the local player is in.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension, DimensionType type, RandomSource random) {
        super(dimension, type, true, random);
    }
}
