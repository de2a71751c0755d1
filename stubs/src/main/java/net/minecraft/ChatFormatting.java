// Stand-in for Minecraft 1.20.1: ChatFormatting, declared as the mod calls it.
package net.minecraft;

public enum ChatFormatting {
    ;
}
