// Stand-in for Minecraft 1.20.1: EditBox, declared as the mod calls it.
package net.minecraft.client.gui.components;

public class EditBox extends AbstractWidget {
}
