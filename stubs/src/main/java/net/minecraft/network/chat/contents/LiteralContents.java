// Stand-in for Minecraft 1.20.1: LiteralContents, plain text content.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

public record LiteralContents(String text) implements ComponentContents {
    /**
     * A stub-only method; Minecraft's LiteralContents gives its text through its visit methods.
     */
    @Override public String resolve() { return text; }
}
