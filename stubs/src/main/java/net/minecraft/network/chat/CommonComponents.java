// Stand-in for Minecraft 1.20.1: CommonComponents, declared as the mod calls it.
package net.minecraft.network.chat;

public class CommonComponents {
}
