// Stand-in for Minecraft Forge 47 (1.20.1): ServerStoppingEvent, a server lifecycle step.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

/**
 * Extends Event directly, not Forge's ServerLifecycleEvent.
 */
public class ServerStoppingEvent extends net.minecraftforge.eventbus.api.Event {
    private final MinecraftServer server;

    public ServerStoppingEvent(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }
}
