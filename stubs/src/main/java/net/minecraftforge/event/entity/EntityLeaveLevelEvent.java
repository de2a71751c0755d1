// Stand-in for Minecraft Forge 47 (1.20.1): EntityLeaveLevelEvent, declared as the mod calls it.
package net.minecraftforge.event.entity;

public class EntityLeaveLevelEvent extends EntityEvent {
}
