// Stand-in for Minecraft Forge 47 (1.20.1): EntityAttributeCreationEvent, declared as the mod calls it.
package net.minecraftforge.event.entity;

public class EntityAttributeCreationEvent extends net.minecraftforge.eventbus.api.Event {
}
