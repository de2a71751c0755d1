// Stand-in for Minecraft 1.20.1: CycleButton, declared as the mod calls it.
package net.minecraft.client.gui.components;

public class CycleButton<T> extends AbstractButton {
}
