// Stand-in for Minecraft 1.20.1: Component, declared as the mod calls it.
package net.minecraft.network.chat;

public interface Component {
}
