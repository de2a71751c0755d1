// Stand-in for Minecraft Forge 47 (1.20.1): VanillaGuiOverlay, declared as the mod calls it.
package net.minecraftforge.client.gui.overlay;

public enum VanillaGuiOverlay {
    ;
}
