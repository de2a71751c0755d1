// Stand-in for Minecraft 1.20.1: Button, declared as the mod calls it.
package net.minecraft.client.gui.components;

public class Button extends AbstractButton {
}
