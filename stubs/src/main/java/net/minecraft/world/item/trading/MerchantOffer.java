// Stand-in for Minecraft 1.20.1: MerchantOffer, declared as the mod calls it.
package net.minecraft.world.item.trading;

public class MerchantOffer {
}
