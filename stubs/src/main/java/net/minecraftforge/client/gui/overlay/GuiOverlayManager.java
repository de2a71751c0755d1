// Stand-in for Minecraft Forge 47 (1.20.1): GuiOverlayManager, the HUD layers in drawing order.
package net.minecraftforge.client.gui.overlay;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

public final class GuiOverlayManager {
    /** One HUD layer; the vanilla layers have no overlay here (the stand-in draws nothing of its own). */
    public record NamedGuiOverlay(ResourceLocation id, IGuiOverlay overlay) {
    }

    private static final List<NamedGuiOverlay> OVERLAYS = new ArrayList<>();

    static {
        for (VanillaGuiOverlay vanilla : VanillaGuiOverlay.values()) {
            OVERLAYS.add(new NamedGuiOverlay(vanilla.id(), null));
        }
    }

    private GuiOverlayManager() {
    }

    /**
     * This list is mutable and holds only vanilla layers, while Forge's is immutable and includes
     * mod overlays.
     */
    public static List<NamedGuiOverlay> getOverlays() {
        return OVERLAYS;
    }
}
