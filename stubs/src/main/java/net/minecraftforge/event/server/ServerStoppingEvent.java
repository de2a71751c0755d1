// Stand-in for Minecraft Forge 47 (1.20.1): ServerStoppingEvent, declared as the mod calls it.
package net.minecraftforge.event.server;

public class ServerStoppingEvent extends net.minecraftforge.eventbus.api.Event {
}
