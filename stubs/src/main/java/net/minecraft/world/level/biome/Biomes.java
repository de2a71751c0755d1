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

    static {
        // The other vanilla biomes the mod's data and the biome tags name, so a level can be set to one.
        for (String id : ("badlands bamboo_jungle beach birch_forest cherry_grove cold_ocean dark_forest deep_cold_ocean"
                + " deep_frozen_ocean deep_lukewarm_ocean deep_ocean desert eroded_badlands flower_forest forest frozen_ocean"
                + " frozen_peaks frozen_river grove ice_spikes jagged_peaks jungle lukewarm_ocean mangrove_swamp meadow"
                + " mushroom_fields ocean old_growth_birch_forest old_growth_pine_taiga old_growth_spruce_taiga river savanna"
                + " savanna_plateau snowy_beach snowy_plains snowy_slopes snowy_taiga sparse_jungle stony_peaks sunflower_plains"
                + " swamp taiga warm_ocean windswept_forest windswept_gravelly_hills windswept_hills windswept_savanna"
                + " wooded_badlands").split(" ")) key(id);
    }

    /**
     * Each key also gets a bare Biome in VALUES here, unlike Minecraft, where the key only names a
     * biome that is loaded from data.
     */
    private static ResourceKey<Biome> key(String id) {
        ResourceKey<Biome> k = ResourceKey.m_135785_(REGISTRY, new ResourceLocation(id));
        VALUES.put(k, new Biome());
        return k;
    }
}
