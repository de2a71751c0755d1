// Stand-in only (no Forge counterpart): the host's hands on the client - what the game loop, keyboard and mouse
// do. The launcher and tests drive the client through these.
package net.minecraftforge.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.GuiOverlayManager;
import net.minecraftforge.client.settings.KeyModifier;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.Event;

public final class ClientControl {
    private static int mouseX = -1;
    private static int mouseY = -1;

    private ClientControl() {
    }

    private static Minecraft mc() {
        return Minecraft.m_91087_();
    }

    /** Posts a client event on the game bus; true when it was canceled. */
    public static boolean post(Event event) {
        return MinecraftForge.EVENT_BUS.post(event);
    }

    /** Makes a renderer for every entity renderer the mods registered (as a resource reload does). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void createRenderers() {
        var dispatcher = mc().m_91290_();
        for (Map.Entry<EntityType<?>, EntityRendererProvider<?>> e
                : EntityRenderersEvent.RegisterRenderers.PROVIDERS.entrySet()) {
            dispatcher.put(e.getKey(),
                    ((EntityRendererProvider) e.getValue()).m_174009_(new EntityRendererProvider.Context(dispatcher)));
        }
    }

    /** The local player leaves the server: LoggingOut is posted and the client forgets the world. */
    public static void leave() {
        Minecraft mc = mc();
        if (mc.f_91074_ == null) return;
        mc.m_91152_(null);
        post(new ClientPlayerNetworkEvent.LoggingOut(mc.f_91072_, mc.f_91074_));
        mc.connect(null, null, null, null);
    }

    /** One client tick: START, the movement input, the open screen's tick, END. */
    public static void tick() {
        Minecraft mc = mc();
        post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (mc.f_91080_ != null) mc.f_91080_.m_86600_();
        post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** Moves the mouse (gui coordinates); screens are drawn and hovered there. */
    public static void moveMouse(int x, int y) {
        mouseX = x;
        mouseY = y;
        var window = mc().m_91268_();
        mc().f_91067_.moveTo((double) x * window.m_85443_() / window.m_85445_(),
                (double) y * window.m_85444_() / window.m_85446_());
    }

    /** Draws the open screen (and what mods draw over it) and returns what was drawn. */
    public static GuiGraphics renderScreen() {
        Minecraft mc = mc();
        Screen screen = mc.f_91080_;
        GuiGraphics g = new GuiGraphics(mc.m_91268_().m_85445_(), mc.m_91268_().m_85446_());
        if (screen == null) return g;
        screen.m_88315_(g, mouseX, mouseY, 0.0F);
        post(new ScreenEvent.Render.Post(screen, g, mouseX, mouseY, 0.0F));
        return g;
    }

    /**
     * The open screen as lines: its title, the text drawn (top to bottom, left to right), tooltips, then its
     * widgets as [label] (with "(off)" for inactive ones). Empty when no screen is open.
     */
    public static List<String> printScreen() {
        Screen screen = mc().f_91080_;
        List<String> out = new ArrayList<>();
        if (screen == null) return out;
        out.add("== " + screen.m_96636_().getString() + " ==");
        List<GuiGraphics.Drawn> drawn = new ArrayList<>(renderScreen().drawn());
        drawn.sort(Comparator.comparingInt(GuiGraphics.Drawn::y).thenComparingInt(GuiGraphics.Drawn::x));
        for (GuiGraphics.Drawn d : drawn) if (d.kind() == 'T' || d.kind() == 'I') out.add(d.text());
        for (GuiGraphics.Drawn d : drawn) if (d.kind() == 'P') out.add("  > " + d.text());
        StringBuilder widgets = new StringBuilder();
        for (AbstractWidget w : screen.m_6702_()) {
            if (!w.f_93624_) continue;
            widgets.append(widgets.length() == 0 ? "" : " ").append('[').append(label(w)).append(']');
            if (!w.f_93623_) widgets.append("(off)");
        }
        if (widgets.length() > 0) out.add(widgets.toString());
        return out;
    }

    private static String label(AbstractWidget w) {
        Component message = w.m_6035_();
        return message == null ? "" : message.getString();
    }

    /** The in-game HUD as lines: every overlay drawn in order (nothing when the GUI is hidden). */
    public static List<String> renderHud() {
        Minecraft mc = mc();
        int w = mc.m_91268_().m_85445_();
        int h = mc.m_91268_().m_85446_();
        GuiGraphics g = new GuiGraphics(w, h);
        if (mc.f_91074_ != null && !mc.f_91066_.f_92062_) {
            ForgeGui gui = new ForgeGui(mc);
            for (GuiOverlayManager.NamedGuiOverlay o : GuiOverlayManager.getOverlays()) {
                if (o.overlay() != null) o.overlay().render(gui, g, 0.0F, w, h);
            }
        }
        return g.lines();
    }

    /** The visible widget whose label equals (or else contains) the text, or null. */
    public static AbstractWidget widget(String label) {
        Screen screen = mc().f_91080_;
        if (screen == null) return null;
        AbstractWidget partial = null;
        for (AbstractWidget w : screen.m_6702_()) {
            if (!w.f_93624_) continue;
            if (label(w).equalsIgnoreCase(label)) return w;
            if (partial == null && label(w).toLowerCase().contains(label.toLowerCase())) partial = w;
        }
        return partial;
    }

    /** Clicks the middle of the widget with this label; false when there is none or it took no click. */
    public static boolean click(String label) {
        AbstractWidget w = widget(label);
        return w != null && clickAt(w.m_252754_() + w.f_93618_ / 2, w.m_252907_() + w.f_93619_ / 2, 0);
    }

    /** A mouse press and release at this point (gui coordinates) on the open screen. */
    public static boolean clickAt(int x, int y, int button) {
        Screen screen = mc().f_91080_;
        if (screen == null) return false;
        moveMouse(x, y);
        boolean taken = post(new ScreenEvent.MouseButtonPressed.Pre(screen, x, y, button))
                || screen.m_6375_(x, y, button);
        if (mc().f_91080_ == screen) screen.m_6348_(x, y, button);
        return taken;
    }

    /** Scrolls the mouse wheel: the open screen takes it, else the game. */
    public static boolean scroll(double delta) {
        Screen screen = mc().f_91080_;
        if (screen != null) return screen.m_6050_(mouseX, mouseY, delta);
        return post(new net.minecraftforge.client.event.InputEvent.MouseScrollingEvent(delta, mouseX, mouseY));
    }

    /** Types text into the open screen (its focused box), one character at a time. */
    public static void type(String text) {
        Screen screen = mc().f_91080_;
        if (screen == null) return;
        for (char c : text.toCharArray()) screen.m_5534_(c, 0);
    }

    /** Presses and releases a key (a GLFW key code) on the open screen, e.g. 257 Enter, 256 Escape. */
    public static boolean keyPress(int keyCode) {
        Screen screen = mc().f_91080_;
        return screen != null && screen.m_7933_(keyCode, 0, 0);
    }

    /**
     * Presses a key mapping by name ("key.pathcraft.character", or its end after the last dot: "character"),
     * holding its modifier, and runs one client tick so the handlers see the click. False when there is none.
     */
    public static boolean pressKey(String name) {
        KeyMapping key = KeyMapping.ALL.get(name);
        if (key == null) {
            for (KeyMapping k : KeyMapping.ALL.values()) {
                if (k.m_90860_().endsWith("." + name)) key = k;
            }
        }
        if (key == null) return false;
        KeyModifier modifier = key.getKeyModifier();
        for (int m : modifier.keys()) InputConstants.hold(m, true);
        key.m_7249_(true);
        tick();
        key.m_7249_(false);
        for (int m : modifier.keys()) InputConstants.hold(m, false);
        return true;
    }
}
