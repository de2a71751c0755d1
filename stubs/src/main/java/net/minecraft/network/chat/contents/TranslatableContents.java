// Stand-in for Minecraft 1.20.1: TranslatableContents, declared as the mod calls it.
package net.minecraft.network.chat.contents;

public class TranslatableContents {
}
