// Stand-in for Minecraft 1.20.1: AbstractVillager, a merchant: its offers and current trading player.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

public abstract class AbstractVillager extends net.minecraft.world.entity.AgeableMob {
    protected MerchantOffers f_35261_; // offers
    private Player tradingPlayer;

    protected AbstractVillager(EntityType<? extends AbstractVillager> type, Level level) { super(type, level); }

    /** getOffers: rolled from the trade listings the first time they are asked for. */
    public MerchantOffers m_6616_() {
        if (f_35261_ == null) {
            f_35261_ = new MerchantOffers();
            m_7604_();
        }
        return f_35261_;
    }

    /** updateTrades */
    protected void m_7604_() {}

    /** addOffersFromItemListings: up to max offers drawn at random from the listings. */
    protected void m_35277_(MerchantOffers offers, VillagerTrades.ItemListing[] listings, int max) {
        java.util.List<Integer> order = new java.util.ArrayList<>();
        for (int i = 0; i < listings.length; i++) order.add(i);
        int added = 0;
        while (added < max && !order.isEmpty()) {
            VillagerTrades.ItemListing listing = listings[order.remove(m_217043_().m_188503_(order.size()))];
            net.minecraft.world.item.trading.MerchantOffer offer = listing.m_213663_(this, m_217043_());
            // A null offer draws another listing in its place here, whereas Minecraft picks its
            // indices first and skips nulls, leaving fewer offers.
            if (offer != null) { offers.add(offer); added++; }
        }
    }
    public Player m_7962_() { return tradingPlayer; }
    public void m_7189_(Player p) { tradingPlayer = p; }
    public int m_7809_() { return 0; }
}
