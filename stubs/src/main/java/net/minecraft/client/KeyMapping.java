// Stand-in for Minecraft 1.20.1: KeyMapping, declared as the mod calls it.
package net.minecraft.client;

public class KeyMapping {
}
