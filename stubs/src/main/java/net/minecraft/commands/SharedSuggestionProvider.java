// Stand-in for Minecraft 1.20.1: SharedSuggestionProvider, declared as the mod calls it.
package net.minecraft.commands;

public interface SharedSuggestionProvider {
}
