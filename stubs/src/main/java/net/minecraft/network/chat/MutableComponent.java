// Stand-in for Minecraft 1.20.1: MutableComponent, declared as the mod calls it.
package net.minecraft.network.chat;

public class MutableComponent implements Component {
}
