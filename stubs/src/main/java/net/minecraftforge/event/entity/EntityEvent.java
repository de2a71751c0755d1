// Stand-in for Minecraft Forge 47 (1.20.1): EntityEvent, declared as the mod calls it.
package net.minecraftforge.event.entity;

public class EntityEvent extends net.minecraftforge.eventbus.api.Event {
    public static class Size extends EntityEvent {
    }
}
