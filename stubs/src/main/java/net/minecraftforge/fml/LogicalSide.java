// Stand-in for Minecraft Forge 47 (1.20.1): LogicalSide, the logical client or server of a running game.
package net.minecraftforge.fml;

/**
 * Lacks isClient, isServer.
 */
public enum LogicalSide {
    CLIENT, SERVER;
}
