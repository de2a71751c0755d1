// Stand-in for Minecraft Forge 47 (1.20.1): EnchantmentLevelSetEvent, declared as the mod calls it.
package net.minecraftforge.event.enchanting;

public class EnchantmentLevelSetEvent extends net.minecraftforge.eventbus.api.Event {
}
