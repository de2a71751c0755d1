// Stand-in for Minecraft Forge 47 (1.20.1): ScreenEvent, declared as the mod calls it.
package net.minecraftforge.client.event;

public abstract class ScreenEvent extends net.minecraftforge.eventbus.api.Event {
    public static class Closing extends ScreenEvent {
    }
    public static class MouseButtonPressed extends ScreenEvent {
    }
    public static class Render extends ScreenEvent {
    }
}
