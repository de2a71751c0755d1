// Stand-in for Minecraft Forge 47 (1.20.1): EntityAttributeModificationEvent, declared as the mod calls it.
package net.minecraftforge.event.entity;

public class EntityAttributeModificationEvent extends net.minecraftforge.eventbus.api.Event {
}
