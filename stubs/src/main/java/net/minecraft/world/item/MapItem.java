// Stand-in for Minecraft 1.20.1: MapItem, a filled map naming its data by id.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

public class MapItem extends Item {
    public MapItem(Item.Properties properties) {
        super(properties);
    }

    /** The map's id, or null when the stack names none. */
    public static Integer m_151131_(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128425_("map", 99) ? tag.m_128451_("map") : null;
    }

    public static MapItemSavedData m_42853_(ItemStack stack, Level level) {
        Integer id = m_151131_(stack);
        // On a client level this stub gives null, while Minecraft reads the client's own map data.
        if (id == null || level.m_7654_() == null) return null;
        return level.m_7654_().m_129783_().m_8895_().m_164858_(MapItemSavedData::m_164807_, "map_" + id);
    }
}
