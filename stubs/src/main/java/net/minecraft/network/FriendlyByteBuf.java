// Stand-in for Minecraft 1.20.1: FriendlyByteBuf, declared as the mod calls it.
package net.minecraft.network;

public class FriendlyByteBuf {
}
