// Stand-in for Minecraft Forge 47 (1.20.1): ItemHandlerHelper, declared as the mod calls it.
package net.minecraftforge.items;

public class ItemHandlerHelper {
}
