// Stand-in for Minecraft Forge 47 (1.20.1): ServerStartedEvent, declared as the mod calls it.
package net.minecraftforge.event.server;

public class ServerStartedEvent extends net.minecraftforge.eventbus.api.Event {
}
