// Stand-in for Minecraft Forge 47 (1.20.1): Dist, the physical side: a game client or a dedicated server.
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}
