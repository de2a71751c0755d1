// Stand-in for Minecraft Forge 47 (1.20.1): VillagerTradingManager, which lets mods add villager trades
// (VillagerTradesEvent, one per profession) as the server starts.
package net.minecraftforge.common;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraftforge.event.village.VillagerTradesEvent;
import net.minecraftforge.registries.ForgeRegistries;

public final class VillagerTradingManager {
    private static final java.util.Map<VillagerProfession, Int2ObjectMap<VillagerTrades.ItemListing[]>> VANILLA = new java.util.HashMap<>();

    private VillagerTradingManager() {}

    /** Each profession's trades by level 1-5: the vanilla lists plus what the event's listeners add. */
    public static void loadTrades() {
        if (VANILLA.isEmpty()) VANILLA.putAll(VillagerTrades.f_35627_);
        // Only villager professions get an event, whereas Forge's loadTrades also posts
        // WandererTradesEvent for the wandering trader.
        for (VillagerProfession profession : ForgeRegistries.VILLAGER_PROFESSIONS.getValues()) {
            Int2ObjectMap<VillagerTrades.ItemListing[]> vanilla = VANILLA.getOrDefault(profession, new Int2ObjectOpenHashMap<>());
            Int2ObjectMap<List<VillagerTrades.ItemListing>> trades = new Int2ObjectOpenHashMap<>();
            for (int level = 1; level <= 5; level++) {
                trades.put(level, new ArrayList<>(List.of(vanilla.getOrDefault(level, new VillagerTrades.ItemListing[0]))));
            }
            MinecraftForge.EVENT_BUS.post(new VillagerTradesEvent(trades, profession));
            Int2ObjectMap<VillagerTrades.ItemListing[]> result = new Int2ObjectOpenHashMap<>();
            trades.forEach((level, list) -> result.put((int) level, list.toArray(new VillagerTrades.ItemListing[0])));
            VillagerTrades.f_35627_.put(profession, result);
        }
    }
}
