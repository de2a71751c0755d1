// Stand-in for Minecraft Forge 47 (1.20.1): ServerStoppedEvent, declared as the mod calls it.
package net.minecraftforge.event.server;

public class ServerStoppedEvent extends net.minecraftforge.eventbus.api.Event {
}
