// Stand-in for Minecraft 1.20.1: CommandSourceStack, declared as the mod calls it.
package net.minecraft.commands;

public class CommandSourceStack implements SharedSuggestionProvider {
}
