// Stand-in for Minecraft Forge 47 (1.20.1): PlayerEvent, declared as the mod calls it.
package net.minecraftforge.event.entity.player;

public class PlayerEvent extends net.minecraftforge.event.entity.living.LivingEvent {
    public static class BreakSpeed extends PlayerEvent {
    }
    public static class Clone extends PlayerEvent {
    }
    public static class HarvestCheck extends PlayerEvent {
    }
    public static class ItemCraftedEvent extends PlayerEvent {
    }
    public static class PlayerChangedDimensionEvent extends PlayerEvent {
    }
    public static class PlayerLoggedInEvent extends PlayerEvent {
    }
    public static class PlayerLoggedOutEvent extends PlayerEvent {
    }
    public static class PlayerRespawnEvent extends PlayerEvent {
    }
    public static class StartTracking extends PlayerEvent {
    }
}
