package co.elberio.PathCraft.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AnvilScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** The levels a combination costs, put on the anvil's own screen where
 *  vanilla would only say "Too Expensive!". */
@Mod.EventBusSubscriber(modid = "pathcraft", value = Dist.CLIENT)
public final class AnvilLabel {

    /** From this cost on vanilla shows "Too Expensive!" instead of the cost. */
    private static final int TOO_EXPENSIVE = 40;

    private AnvilLabel() {}

    @SubscribeEvent
    public static void onRender(ScreenEvent.Render.Post event) {
        if (!(event.getScreen() instanceof AnvilScreen screen)) return;

        var mc = Minecraft.m_91087_();
        AnvilMenu menu = screen.m_6262_();
        int cost = menu.m_39028_();
        // Below this cost vanilla shows the number itself, so nothing is drawn.
        if (mc.f_91074_ == null || cost < TOO_EXPENSIVE) return;
        if (mc.f_91074_.m_150110_().f_35937_) return;
        // Only when there is an output to take.
        if (!menu.m_38853_(2).m_6657_()) return;

        Font font = mc.f_91062_;
        GuiGraphics graphics = event.getGuiGraphics();
        Component text = Component.m_237110_("pathcraft.anvil.cost", cost);

        int guiTop = screen.getGuiTop();
        int right = screen.getGuiLeft() + screen.getXSize() - 8;
        // Cover vanilla's "Too Expensive!" text with the panel colour.
        int width = Math.max(font.m_92852_(Component.m_237115_("container.repair.expensive")),
                font.m_92852_(text));
        graphics.m_280509_(right - width - 6, guiTop + 67, right, guiTop + 79, 0xFFC6C6C6);
        // A translucent dark box behind the cost; green when affordable, red otherwise.
        int left = right - font.m_92852_(text) - 2;
        graphics.m_280509_(left - 2, guiTop + 67, right, guiTop + 79, 0x4F000000);
        int colour = mc.f_91074_.f_36078_ >= cost ? 0x80FF20 : 0xFF6060;
        graphics.m_280430_(font, text, left, guiTop + 69, colour);
    }
}
