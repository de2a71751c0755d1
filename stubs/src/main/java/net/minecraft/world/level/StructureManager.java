// Stand-in for Minecraft 1.20.1: StructureManager, the structures placed in a level (none are generated here;
// placeStructure adds one).
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    private final Level level;
    private final List<StructureStart> starts = new ArrayList<>();

    public StructureManager(Level level) { this.level = level; }

    public StructureStart placeStructure(Structure structure, BoundingBox box) {
        StructureStart start = new StructureStart(structure, box);
        starts.add(start);
        return start;
    }

    /** Each structure whose box holds pos, with the chunk of its start. */
    public Map<Structure, LongSet> m_220522_(BlockPos pos) {
        Map<Structure, LongSet> out = new LinkedHashMap<>();
        for (StructureStart s : starts)
            if (s.m_73601_().m_71051_(pos))
                out.computeIfAbsent(s.m_226861_(), k -> new LongOpenHashSet()).add(new ChunkPos(s.m_73601_().m_162394_()).m_45588_());
        return out;
    }
    public StructureStart m_220524_(BlockPos pos, Structure structure) {
        for (StructureStart s : starts) if (s.m_226861_() == structure && s.m_73601_().m_71051_(pos)) return s;
        return StructureStart.f_73561_;
    }
    /**
     * This only tests the start's whole box, unlike Minecraft, where the position must fall inside
     * one of the start's pieces.
     */
    public StructureStart m_220494_(BlockPos pos, Structure structure) { return m_220524_(pos, structure); }
    public StructureStart m_220491_(BlockPos pos, TagKey<Structure> tag) {
        for (StructureStart s : starts) if (inTag(s.m_226861_(), tag) && s.m_73601_().m_71051_(pos)) return s;
        return StructureStart.f_73561_;
    }
    /** The centre of the nearest structure of the tag within the radius (in chunks), or null. */
    public BlockPos nearest(TagKey<Structure> tag, BlockPos from, int radiusChunks) {
        BlockPos best = null;
        double bestSq = (radiusChunks * 16.0) * (radiusChunks * 16.0);
        for (StructureStart s : starts) {
            if (!inTag(s.m_226861_(), tag)) continue;
            BlockPos c = s.m_73601_().m_162394_();
            double d = c.m_123331_(from);
            if (d <= bestSq) { best = c; bestSq = d; }
        }
        return best;
    }
    private boolean inTag(Structure structure, TagKey<Structure> tag) {
        if (level.m_7654_() == null) return false;
        Registry<Structure> registry = level.m_7654_().m_206579_().m_175515_(net.minecraft.core.registries.Registries.f_256944_);
        ResourceLocation id = registry.m_7981_(structure);
        return id != null && tag.contains(id);
    }
}
