// Stand-in for Minecraft 1.20.1: WanderingTrader, the travelling merchant.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class WanderingTrader extends AbstractVillager {
    public WanderingTrader(EntityType<? extends WanderingTrader> type, Level level) { super(type, level); }

    /** updateTrades: five common and one rare offer. */
    @Override
    protected void m_7604_() {
        VillagerTrades.ItemListing[] common = VillagerTrades.f_35628_.get(1), rare = VillagerTrades.f_35628_.get(2);
        // Either tier works alone here; Minecraft adds no offers unless both tiers exist.
        if (common != null) m_35277_(m_6616_(), common, 5);
        if (rare != null) m_35277_(m_6616_(), rare, 1);
    }
}
