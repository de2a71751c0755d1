// Stand-in for Minecraft 1.20.1: Minecraft, the client: local player and level, the open screen, options, font.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.client.resources.ClientResources;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public final Font f_91062_ = new Font();
    public final Options f_91066_ = new Options();
    public final MouseHandler f_91067_ = new MouseHandler();
    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public MultiPlayerGameMode f_91072_;
    public Screen f_91080_;
    public HitResult f_91077_;
    private final Window window = new Window(854, 480, 2);
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final SoundManager soundManager = new SoundManager();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private ResourceManager resourceManager;
    private ClientPacketListener connection;
    private MinecraftServer server;
    private float partialTick;

    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    /** setScreen: the old screen is told it closes, the new one is laid out at the window's gui size. */
    public void m_91152_(Screen screen) {
        // Only ScreenEvent.Closing is posted in this stub, and a null screen stays null;
        // Minecraft's setScreen also posts ScreenEvent.Opening, which can cancel or replace the
        // screen, and opens the title screen or death screen in place of null.
        Screen old = f_91080_;
        if (old != null && old != screen) {
            net.minecraftforge.client.ClientControl.post(new net.minecraftforge.client.event.ScreenEvent.Closing(old));
            old.m_7861_();
        }
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, window.m_85445_(), window.m_85446_());
    }

    public Window m_91268_() {
        return window;
    }

    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    public SoundManager m_91106_() {
        return soundManager;
    }

    public EntityRenderDispatcher m_91290_() {
        return entityRenderDispatcher;
    }

    /** getFrameTime: the partial tick of the frame being drawn. */
    public float m_91296_() {
        // Nothing in this stub sets partialTick, so this is always 0, while Minecraft returns the
        // current frame's partial tick.
        return partialTick;
    }

    /** getResourceManager: the assets on the class path, read when first asked for. */
    public ResourceManager m_91098_() {
        if (resourceManager == null) resourceManager = new ClientResources();
        return resourceManager;
    }

    public ClientPacketListener m_91403_() {
        return connection;
    }

    /** hasSingleplayerServer */
    public boolean m_91091_() {
        return server != null;
    }

    public MinecraftServer m_91092_() {
        return server;
    }

    /** Connects this client to a running integrated server (set by the host when a player joins). */
    public void connect(MinecraftServer server, ClientPacketListener connection, ClientLevel level,
            LocalPlayer player) {
        this.server = server;
        this.connection = connection;
        this.f_91073_ = level;
        this.f_91074_ = player;
        this.f_91072_ = player == null ? null : new MultiPlayerGameMode();
    }
}
