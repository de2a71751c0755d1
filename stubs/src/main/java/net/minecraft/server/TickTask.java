// Stand-in for Minecraft 1.20.1: TickTask, declared as the mod calls it.
package net.minecraft.server;

public class TickTask {
}
