// Stand-in for Minecraft 1.20.1: BuiltinStructures, the vanilla structures (by id) the server's structure registry holds.
package net.minecraft.world.level.levelgen.structure;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class BuiltinStructures {
    /** Each vanilla structure, by id; none is generated here, a level's StructureManager places them. */
    public static final Map<ResourceLocation, Structure> VALUES = new LinkedHashMap<>();

    static {
        // Makes one empty Structure per id, where Minecraft's BuiltinStructures holds only
        // registry keys and the structures come from data.
        for (String id : ("pillager_outpost mineshaft mineshaft_mesa mansion jungle_pyramid desert_pyramid igloo shipwreck"
                + " shipwreck_beached swamp_hut stronghold monument ocean_ruin_cold ocean_ruin_warm fortress nether_fossil end_city"
                + " buried_treasure bastion_remnant village_plains village_desert village_savanna village_snowy village_taiga"
                + " ruined_portal ruined_portal_desert ruined_portal_jungle ruined_portal_swamp ruined_portal_mountain"
                + " ruined_portal_ocean ruined_portal_nether ancient_city trail_ruins").split(" "))
            VALUES.put(new ResourceLocation("minecraft", id), new Structure());
    }
}
