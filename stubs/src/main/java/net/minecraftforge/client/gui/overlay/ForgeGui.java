// Stand-in for Minecraft Forge 47 (1.20.1): ForgeGui, the in-game HUD that draws the overlays.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.Minecraft;

/**
 * Unlike Forge's ForgeGui, this does not extend the vanilla Gui.
 */
public class ForgeGui {
    private final Minecraft minecraft;

    public ForgeGui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Hearts, food and armour show only in survival and adventure. */
    public boolean shouldDrawSurvivalElements() {
        return minecraft.f_91074_ != null && !minecraft.f_91074_.m_7500_() && !minecraft.f_91074_.m_5833_();
    }
}
