// Stand-in for Minecraft 1.20.1: MapItemSavedData, a map's centre, scale and decorations (no pixels are drawn).
package net.minecraft.world.level.saveddata.maps;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public class MapItemSavedData extends net.minecraft.world.level.saveddata.SavedData {
    public final int f_256718_;
    public final int f_256789_;
    public final ResourceKey<Level> f_77887_;
    public final byte f_77890_;
    private final Map<String, MapDecoration> decorations = new LinkedHashMap<>();

    private MapItemSavedData(int centerX, int centerZ, byte scale, ResourceKey<Level> dimension) {
        this.f_256718_ = centerX; this.f_256789_ = centerZ; this.f_77890_ = scale; this.f_77887_ = dimension;
    }

    public static MapItemSavedData m_164807_(CompoundTag tag) {
        ResourceKey<Level> dim = ResourceKey.m_135785_(Level.DIMENSION_REGISTRY, new ResourceLocation(tag.m_128461_("dimension")));
        return new MapItemSavedData(tag.m_128451_("xCenter"), tag.m_128451_("zCenter"), tag.m_128445_("scale"), dim);
    }
    /**
     * Writes only dimension, centre and scale; Minecraft's map data also saves its colours, lock,
     * tracking flags, banners and frames.
     */
    @Override public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128359_("dimension", f_77887_.m_135782_().toString());
        tag.m_128405_("xCenter", f_256718_);
        tag.m_128405_("zCenter", f_256789_);
        tag.m_128344_("scale", f_77890_);
        return tag;
    }

    public Iterable<MapDecoration> m_164811_() { return decorations.values(); }

    /** Puts a decoration for world position (x, z); off-map positions are left out. */
    public void addDecoration(MapDecoration.Type type, String id, double x, double z) {
        int scale = 1 << f_77890_;
        float fx = (float) (x - f_256718_) / scale, fz = (float) (z - f_256789_) / scale;
        // Drops every off-map decoration, where Minecraft turns a player's into an off-map or
        // off-limits marker at the edge.
        if (fx < -63.0F || fx > 63.0F || fz < -63.0F || fz > 63.0F) { decorations.remove(id); return; }
        byte bx = (byte) (int) (fx * 2.0F + 0.5F), bz = (byte) (int) (fz * 2.0F + 0.5F);
        decorations.put(id, new MapDecoration(type, bx, bz));
        m_77762_();
    }

    /** Takes in the decorations written on a carried map stack's tag (what vanilla does while it is carried). */
    public void readStackDecorations(CompoundTag stackTag) {
        if (stackTag == null || !stackTag.m_128425_("Decorations", 9)) return;
        ListTag list = stackTag.m_128437_("Decorations", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag one = list.m_128728_(i);
            addDecoration(MapDecoration.Type.m_77854_(one.m_128445_("type")), one.m_128461_("id"),
                    one.m_128459_("x"), one.m_128459_("z"));
        }
    }

    /** Writes a target decoration onto the map stack's tag, as vanilla's explorer maps do. */
    public static void m_77925_(net.minecraft.world.item.ItemStack map, BlockPos target, String id, MapDecoration.Type type) {
        CompoundTag tag = map.m_41784_();
        ListTag list = tag.m_128425_("Decorations", 9) ? tag.m_128437_("Decorations", 10) : new ListTag();
        CompoundTag one = new CompoundTag();
        one.m_128344_("type", type.m_77871_());
        one.m_128359_("id", id);
        one.m_128347_("x", target.getX());
        one.m_128347_("z", target.getZ());
        one.m_128347_("rot", 180.0);
        list.add(one);
        // Sets no display MapColor, which Minecraft adds for marker types that carry a colour,
        // such as mansion and monument.
        tag.m_128365_("Decorations", list);
    }
}
