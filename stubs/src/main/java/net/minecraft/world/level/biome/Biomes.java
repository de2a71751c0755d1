// Stand-in for Minecraft 1.20.1: Biomes, keys of the vanilla biomes a level here can have.
package net.minecraft.world.level.biome;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Biomes {
    public static final ResourceKey<net.minecraft.core.Registry<Biome>> REGISTRY =
            ResourceKey.m_135788_(new ResourceLocation("worldgen/biome"));
    /** Each biome made here. */
    public static final Map<ResourceKey<Biome>, Biome> VALUES = new LinkedHashMap<>();
    public static final ResourceKey<Biome> f_48173_ = key("the_void");
    public static final ResourceKey<Biome> f_48202_ = key("plains");
    public static final ResourceKey<Biome> PLAINS = f_48202_;
    public static final ResourceKey<Biome> NETHER_WASTES = key("nether_wastes");
    public static final ResourceKey<Biome> THE_END = key("the_end");

    private static ResourceKey<Biome> key(String id) {
        ResourceKey<Biome> k = ResourceKey.m_135785_(REGISTRY, new ResourceLocation(id));
        VALUES.put(k, new Biome());
        return k;
    }
}
