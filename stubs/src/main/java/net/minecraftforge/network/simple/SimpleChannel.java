// Stand-in for Minecraft Forge 47 (1.20.1): SimpleChannel, declared as the mod calls it.
package net.minecraftforge.network.simple;

public class SimpleChannel {
}
