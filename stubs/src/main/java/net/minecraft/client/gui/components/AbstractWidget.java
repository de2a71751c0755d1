// Stand-in for Minecraft 1.20.1: AbstractWidget, declared as the mod calls it.
package net.minecraft.client.gui.components;

public abstract class AbstractWidget {
}
