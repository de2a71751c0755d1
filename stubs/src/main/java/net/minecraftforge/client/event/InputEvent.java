// Stand-in for Minecraft Forge 47 (1.20.1): InputEvent, declared as the mod calls it.
package net.minecraftforge.client.event;

public abstract class InputEvent extends net.minecraftforge.eventbus.api.Event {
    public static class MouseScrollingEvent extends InputEvent {
    }
}
