// Stand-in for Minecraft 1.20.1: MerchantScreen, declared as the mod calls it.
package net.minecraft.client.gui.screens.inventory;

public class MerchantScreen extends AbstractContainerScreen<net.minecraft.world.inventory.MerchantMenu> {
}
