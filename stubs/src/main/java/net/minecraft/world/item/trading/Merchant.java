// Stand-in for Minecraft 1.20.1: Merchant, something with offers to trade.
package net.minecraft.world.item.trading;

/**
 * Vanilla's Merchant declares much more than the offer list.
 */
public interface Merchant {
    MerchantOffers m_6616_();
}
