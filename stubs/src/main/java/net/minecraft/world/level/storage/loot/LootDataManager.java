// Stand-in for Minecraft 1.20.1: LootDataManager, the loot tables read from data/<ns>/loot_tables (a reload listener).
package net.minecraft.world.level.storage.loot;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * A plain JSON listener over loot tables alone, where Minecraft's also loads predicates and item
 * modifiers and validates them after loading.
 */
public class LootDataManager extends SimpleJsonResourceReloadListener {
    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(LootDataManager.class);
    /** The last loaded tables, for entries that roll another table. */
    static LootDataManager active = new LootDataManager();
    private final Map<ResourceLocation, LootTable> tables = new HashMap<>();

    public LootDataManager() {
        super(new Gson(), "loot_tables");
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        tables.clear();
        files.forEach((id, json) -> {
            try {
                tables.put(id, LootTable.fromJson(id, json.getAsJsonObject()));
            } catch (RuntimeException e) {
                LOGGER.error("Couldn't parse loot table {}", id, e);
            }
        });
        active = this;
    }

    /**
     * The table with the id. Of the vanilla tables only fishing's is in the stand-in's data, so an unknown id gives
     * a table that rolls nothing but still names itself, and the global loot modifiers see which table was rolled.
     */
    public LootTable m_278676_(ResourceLocation id) {
        LootTable table = tables.get(id);
        return table != null ? table : new LootTable(id, java.util.List.of());
    }
}
