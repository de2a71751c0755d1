// Stand-in for Minecraft 1.20.1: ComponentContents, what a component holds before its style and siblings.
package net.minecraft.network.chat;

public interface ComponentContents {
    /** The plain text this content renders to. */
    String resolve();
}
