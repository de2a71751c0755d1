// Stand-in for Minecraft 1.20.1: CreativeModeTab (only named as a registry key's type).
package net.minecraft.world.item;

public class CreativeModeTab {
}
