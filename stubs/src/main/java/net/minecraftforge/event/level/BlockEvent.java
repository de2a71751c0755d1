// Stand-in for Minecraft Forge 47 (1.20.1): BlockEvent, declared as the mod calls it.
package net.minecraftforge.event.level;

public class BlockEvent extends net.minecraftforge.eventbus.api.Event {
    public static class BreakEvent extends BlockEvent {
    }
    public static class EntityPlaceEvent extends BlockEvent {
    }
    public static class FarmlandTrampleEvent extends BlockEvent {
    }
}
