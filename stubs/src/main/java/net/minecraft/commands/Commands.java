// Stand-in for Minecraft 1.20.1: Commands, declared as the mod calls it.
package net.minecraft.commands;

public class Commands {
}
