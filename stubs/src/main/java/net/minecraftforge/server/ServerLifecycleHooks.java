// Stand-in for Minecraft Forge 47 (1.20.1): ServerLifecycleHooks, tracks the running server.
package net.minecraftforge.server;

public class ServerLifecycleHooks {
    private static volatile net.minecraft.server.MinecraftServer currentServer;

    /** The running server, or null (set by MinecraftServer as it starts and cleared when it has stopped). */
    public static net.minecraft.server.MinecraftServer getCurrentServer() { return currentServer; }

    /**
     * Only records the server here; Forge's hook also posts ServerAboutToStartEvent.
     */
    public static void handleServerAboutToStart(net.minecraft.server.MinecraftServer server) { currentServer = server; }

    public static void handleServerStopped(net.minecraft.server.MinecraftServer server) {
        if (currentServer == server) currentServer = null;
    }
}
