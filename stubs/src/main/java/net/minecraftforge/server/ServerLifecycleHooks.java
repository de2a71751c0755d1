// Stand-in for Minecraft Forge 47 (1.20.1): ServerLifecycleHooks, declared as the mod calls it.
package net.minecraftforge.server;

public class ServerLifecycleHooks {
}
