// Stand-in for Minecraft Forge 47 (1.20.1): PlayerContainerEvent, declared as the mod calls it.
package net.minecraftforge.event.entity.player;

public class PlayerContainerEvent extends PlayerEvent {
    public static class Close extends PlayerContainerEvent {
    }
    public static class Open extends PlayerContainerEvent {
    }
}
