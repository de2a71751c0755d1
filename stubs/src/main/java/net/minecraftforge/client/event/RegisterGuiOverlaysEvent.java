// Stand-in for Minecraft Forge 47 (1.20.1): RegisterGuiOverlaysEvent, mods add HUD layers above or below others.
package net.minecraftforge.client.event;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.GuiOverlayManager;
import net.minecraftforge.client.gui.overlay.GuiOverlayManager.NamedGuiOverlay;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.fml.ModLoadingContext;

public class RegisterGuiOverlaysEvent extends net.minecraftforge.eventbus.api.Event {
    private final List<NamedGuiOverlay> overlays = GuiOverlayManager.getOverlays();

    /** An overlay's id is in the namespace of the mod registering it. */
    private ResourceLocation id(String id) {
        return new ResourceLocation(ModLoadingContext.get().getActiveNamespace(), id);
    }

    private int indexOf(ResourceLocation other) {
        for (int i = 0; i < overlays.size(); i++) {
            if (overlays.get(i).id().equals(other)) return i;
        }
        throw new IllegalStateException("No overlay " + other);
    }

    /**
     * Neither method checks for a duplicate id; Forge's event rejects an overlay id already
     * registered.
     */
    public void registerBelow(ResourceLocation other, String id, IGuiOverlay overlay) {
        overlays.add(indexOf(other), new NamedGuiOverlay(id(id), overlay));
    }

    public void registerAboveAll(String id, IGuiOverlay overlay) {
        overlays.add(new NamedGuiOverlay(id(id), overlay));
    }
}
