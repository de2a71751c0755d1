// Stand-in for Minecraft Forge 47 (1.20.1): MinecraftForge, declared as the mod calls it.
package net.minecraftforge.common;

public class MinecraftForge {
}
