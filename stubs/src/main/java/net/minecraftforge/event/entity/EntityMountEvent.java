// Stand-in for Minecraft Forge 47 (1.20.1): EntityMountEvent, declared as the mod calls it.
package net.minecraftforge.event.entity;

public class EntityMountEvent extends EntityEvent {
}
