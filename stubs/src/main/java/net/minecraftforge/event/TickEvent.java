// Stand-in for Minecraft Forge 47 (1.20.1): TickEvent, declared as the mod calls it.
package net.minecraftforge.event;

public class TickEvent extends net.minecraftforge.eventbus.api.Event {
    public static class ClientTickEvent extends TickEvent {
    }
    public static class LevelTickEvent extends TickEvent {
    }
    public enum Phase {
        ;
    }
    public static class PlayerTickEvent extends TickEvent {
    }
    public static class ServerTickEvent extends TickEvent {
    }
}
