// Stand-in for Minecraft 1.20.1: TicketType, declared as the mod calls it.
package net.minecraft.server.level;

public class TicketType<T> {
}
