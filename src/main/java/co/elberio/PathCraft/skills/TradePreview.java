/*
 * Builds the data for a villager trade preview packet. The packet carries the villager's current
 * level and, when the next level can be reached, the wares that level's trade listings would
 * offer. The wares come from running each listing against the given random source. professionKey
 * turns the villager's profession registry id into a translation key.
 */
package co.elberio.PathCraft.skills;

import co.elberio.PathCraft.network.SyncTradePreviewPacket;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;

/** Builds a preview of the wares a villager would offer at its next level. */
public final class TradePreview {
    /**
     * Cap on previewed wares; once reached, the remaining listings are skipped.
     */
    private static final int MAX_WARES = 8;

    /**
     * Returns an empty list when the trade table has no entry for the profession or the level.
     * Each item appears only once, from the first listing that produced it.
     */
    public static List<ItemStack> wares(Villager villager, int level, RandomSource random) {
        Int2ObjectMap<VillagerTrades.ItemListing[]> byLevel =
                VillagerTrades.f_35627_.get(villager.m_7141_().m_35571_());
        VillagerTrades.ItemListing[] listings = byLevel == null ? null : byLevel.get(level);
        List<ItemStack> wares = new ArrayList<>();
        if (listings == null) return wares;

        // Keyed by item alone, so two offers of one item with different counts or data count as
        // one.
        Set<Item> sold = new HashSet<>();
        for (VillagerTrades.ItemListing listing : listings) {
            // Treasure map listings are skipped, and some custom listings can
            // fail outside a real trade.
            if (listing.getClass().getSimpleName().equals("TreasureMapForEmeralds")
                    || wares.size() >= MAX_WARES) continue;
            try {
                MerchantOffer offer = listing.m_213663_(villager, random);
                if (offer != null && !offer.m_45368_().m_41619_()
                        && sold.add(offer.m_45368_().m_41720_())) {
                    wares.add(offer.m_45368_().m_41777_());
                }
            } catch (RuntimeException ignored) {
                // A failing listing must not hide the other wares.
            }
        }
        return wares;
    }

    /**
     * When VillagerData's static check on the current level fails, the packet gets -1 and no wares
     * instead of next-level data.
     */
    public static SyncTradePreviewPacket of(int containerId, Villager villager, RandomSource random) {
        VillagerData data = villager.m_7141_();
        int level = data.m_35576_();
        boolean leveling = VillagerData.m_35582_(level);
        return new SyncTradePreviewPacket(
                containerId, level, villager.m_7809_(),
                leveling ? VillagerData.m_35577_(level) : -1,
                leveling ? wares(villager, level + 1, random) : List.of());
    }

    public static String professionKey(Villager villager) {
        ResourceLocation id = BuiltInRegistries.f_256735_.m_7981_(
                villager.m_7141_().m_35571_());
        // For example, minecraft:farmer gives entity.minecraft.villager.farmer and mymod:smith
        // gives entity.minecraft.villager.mymod.smith.
        return id.m_135827_().equals("minecraft")
                ? "entity.minecraft.villager." + id.m_135815_()
                : "entity.minecraft.villager." + id.m_135827_() + "." + id.m_135815_();
    }

    private TradePreview() {}
}
