// Stand-in for Minecraft Forge 47 (1.20.1): ChunkEvent, declared as the mod calls it.
package net.minecraftforge.event.level;

public class ChunkEvent extends net.minecraftforge.eventbus.api.Event {
    public static class Load extends ChunkEvent {
    }
}
