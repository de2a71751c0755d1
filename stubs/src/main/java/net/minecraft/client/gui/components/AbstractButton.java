// Stand-in for Minecraft 1.20.1: AbstractButton, declared as the mod calls it.
package net.minecraft.client.gui.components;

public abstract class AbstractButton extends AbstractWidget {
}
