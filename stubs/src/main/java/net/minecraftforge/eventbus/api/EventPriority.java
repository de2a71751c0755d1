// Stand-in for Minecraft Forge 47 (1.20.1): EventPriority, listener order (HIGHEST runs first).
package net.minecraftforge.eventbus.api;

public enum EventPriority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST
}
