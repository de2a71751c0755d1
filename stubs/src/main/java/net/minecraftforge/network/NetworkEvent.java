// Stand-in for Minecraft Forge 47 (1.20.1): NetworkEvent, declared as the mod calls it.
package net.minecraftforge.network;

public class NetworkEvent extends net.minecraftforge.eventbus.api.Event {
    public static class Context {
    }
}
