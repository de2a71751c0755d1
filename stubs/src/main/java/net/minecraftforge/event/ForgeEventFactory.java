// Stand-in for Minecraft Forge 47 (1.20.1): ForgeEventFactory, declared as the mod calls it.
package net.minecraftforge.event;

public class ForgeEventFactory {
}
