// Stand-in for Minecraft 1.20.1: EnchantmentScreen, declared as the mod calls it.
package net.minecraft.client.gui.screens.inventory;

public class EnchantmentScreen extends AbstractContainerScreen<net.minecraft.world.inventory.EnchantmentMenu> {
}
