// Stand-in for Minecraft Forge 47 (1.20.1): ItemAttributeModifierEvent, declared as the mod calls it.
package net.minecraftforge.event;

public class ItemAttributeModifierEvent extends net.minecraftforge.eventbus.api.Event {
}
