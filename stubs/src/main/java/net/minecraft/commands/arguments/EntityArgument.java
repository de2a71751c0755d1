// Stand-in for Minecraft 1.20.1: EntityArgument, declared as the mod calls it.
package net.minecraft.commands.arguments;

public class EntityArgument {
}
