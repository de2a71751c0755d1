// Stand-in for Minecraft/Forge (host side, no counterpart): ClientControl, the game loop, keyboard and mouse that drive the client.
package net.minecraftforge.client;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import java.util.HashSet;
import java.util.Set;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.AnvilScreen;
import net.minecraft.client.gui.screens.inventory.EnchantmentScreen;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.level.ClipContext;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.network.LocalConnection;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModLoader;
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

    static {
        ModLoader.CLIENT_EVENTS.add(RegisterKeyMappingsEvent::new);
        ModLoader.CLIENT_EVENTS.add(RegisterGuiOverlaysEvent::new);
        ModLoader.CLIENT_EVENTS.add(EntityRenderersEvent.RegisterRenderers::new);
    }

    private ClientControl() {
    }

    /**
     * Starts the game as a client: loads the mods (client registration events included), makes the entity
     * renderers, then lets the other mods present (JEI, Jade, WTHIT) load their plugins.
     */
    public static void load() {
        ModLoader.load(true);
        createRenderers();
        mezz.jei.JeiHost.start();
        snownee.jade.JadeHost.start();
        mcp.mobius.waila.WthitHost.start();
    }

    /** Opens a mod's config screen (the mod list's Config button); false when the mod has none. */
    public static boolean openConfig(String modId) {
        for (ModContainer mod : ModLoader.mods()) {
            if (!mod.getModId().equals(modId)) continue;
            var factory = mod.getCustomExtension(ConfigScreenHandler.ConfigScreenFactory.class);
            if (factory.isEmpty()) return false;
            // Forge's mod list passes itself as the parent screen, while this call passes null.
            mc().m_91152_(factory.get().screenFunction().apply(mc(), null));
            return true;
        }
        return false;
    }

    /** The classes in the mods' class path roots (those with a META-INF/mods.toml) carrying an annotation. */
    public static List<Class<?>> annotated(Class<? extends Annotation> annotation) {
        byte[] desc = ("L" + annotation.getName().replace('.', '/') + ";").getBytes(StandardCharsets.UTF_8);
        ClassLoader loader = ClientControl.class.getClassLoader();
        List<Class<?>> out = new ArrayList<>();
        try {
            for (URL url : Collections.list(loader.getResources("META-INF/mods.toml"))) {
                Map<String, byte[]> classes = new TreeMap<>();
                if (url.getProtocol().equals("jar")) {
                    try (JarFile jar = new JarFile(new File(((JarURLConnection) url.openConnection()).getJarFileURL().toURI()))) {
                        for (JarEntry e : Collections.list(jar.entries())) {
                            if (!e.getName().endsWith(".class")) continue;
                            try (InputStream in = jar.getInputStream(e)) {
                                classes.put(e.getName(), in.readAllBytes());
                            }
                        }
                    }
                } else {
                    Path root = Path.of(url.toURI()).getParent().getParent();
                    try (Stream<Path> walk = Files.walk(root)) {
                        for (Path p : (Iterable<Path>) walk.filter(f -> f.toString().endsWith(".class"))::iterator) {
                            classes.put(root.relativize(p).toString().replace('\\', '/'), Files.readAllBytes(p));
                        }
                    }
                }
                for (Map.Entry<String, byte[]> e : classes.entrySet()) {
                    if (!contains(e.getValue(), desc)) continue;
                    String name = e.getKey().substring(0, e.getKey().length() - 6).replace('/', '.');
                    Class<?> c = Class.forName(name, false, loader);
                    if (c.isAnnotationPresent(annotation)) out.add(c);
                }
            }
        } catch (IOException | URISyntaxException | ClassNotFoundException e) {
            throw new IllegalStateException("Could not scan for " + annotation.getName(), e);
        }
        return out;
    }

    private static boolean contains(byte[] data, byte[] needle) {
        outer:
        for (int i = 0; i <= data.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (data[i + j] != needle[j]) continue outer;
            return true;
        }
        return false;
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

    /**
     * The server placed a new player (before its login event, as the login packet comes first): on a client run
     * with no local player yet, that player is the one at this client's keyboard, and joins.
     */
    public static void playerJoined(ServerPlayer serverPlayer) {
        if (FMLEnvironment.dist == Dist.CLIENT && mc().f_91074_ == null) join(serverPlayer);
    }

    /** The server lets a player go: when it is this client's, the client leaves first. */
    public static void playerLeft(ServerPlayer serverPlayer) {
        if (mc().m_91403_() != null && mc().m_91403_().serverPlayer() == serverPlayer) leave();
    }

    /**
     * The local player joins the integrated server as this server player: the client gets its copy of the level
     * and of the player, a connection, and LoggingIn is posted.
     */
    public static LocalPlayer join(ServerPlayer serverPlayer) {
        Minecraft mc = mc();
        ClientLevel level = new ClientLevel(serverPlayer.m_284548_());
        LocalPlayer player = new LocalPlayer(level, serverPlayer.m_36316_());
        player.m_20234_(serverPlayer.m_19879_());
        player.m_20084_(serverPlayer.m_20148_());
        level.setPlayer(player, serverPlayer);
        LocalConnection.link(serverPlayer);
        mc.connect(serverPlayer.f_8924_, new ClientPacketListener(serverPlayer.f_8924_, serverPlayer), level, player);
        sync();
        post(new ClientPlayerNetworkEvent.LoggingIn(mc.f_91072_, player));
        return player;
    }

    /**
     * What the server's packets keep in step on the client copy of the player: level, position, pose, abilities,
     * effects, attributes, health, experience and inventory; a menu the server closed closes its screen too.
     */
    public static void sync() {
        Minecraft mc = mc();
        LocalPlayer player = mc.f_91074_;
        if (player == null) return;
        ServerPlayer sp = mc.m_91403_().serverPlayer();
        if (sp.m_284548_() != ((ClientLevel) player.m_9236_()).source()) {
            ClientLevel level = new ClientLevel(sp.m_284548_());
            level.setPlayer(player, sp);
            player.setLevel(level);
            mc.f_91073_ = level;
        }
        player.m_7678_(sp.m_20185_(), sp.m_20186_(), sp.m_20189_(), sp.m_146908_(), sp.m_146909_());
        player.m_20256_(sp.m_20184_());
        player.m_20124_(sp.m_20089_());
        player.m_20260_(sp.m_6144_());
        player.m_6858_(sp.m_20142_());
        player.m_6853_(sp.m_20096_());
        player.setInWater(sp.m_20069_());
        var mine = player.m_150110_();
        var theirs = sp.m_150110_();
        mine.f_35934_ = theirs.f_35934_;
        mine.f_35935_ = theirs.f_35935_;
        mine.f_35936_ = theirs.f_35936_;
        mine.f_35937_ = theirs.f_35937_;
        mine.f_35938_ = theirs.f_35938_;
        Set<String> shown = new HashSet<>();
        Set<String> now = new HashSet<>();
        for (MobEffectInstance e : player.m_21220_()) shown.add(e.m_19544_() + "/" + e.m_19564_());
        for (MobEffectInstance e : sp.m_21220_()) now.add(e.m_19544_() + "/" + e.m_19564_());
        if (!shown.equals(now)) {
            player.m_21219_();
            for (MobEffectInstance e : sp.m_21220_()) player.m_7292_(new MobEffectInstance(e));
        }
        for (AttributeInstance theirsAttr : sp.m_21204_().instances()) {
            AttributeInstance mineAttr = player.m_21051_(theirsAttr.m_22099_());
            if (mineAttr != null) mineAttr.m_22102_(theirsAttr);
        }
        player.m_21153_(sp.m_21223_());
        player.f_36078_ = sp.f_36078_;
        player.f_36079_ = sp.f_36079_;
        player.f_36080_ = sp.f_36080_;
        Inventory inv = player.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack stack = sp.m_150109_().m_8020_(i);
            if (!ItemStack.m_41728_(stack, inv.m_8020_(i)) || stack.m_41613_() != inv.m_8020_(i).m_41613_()) {
                inv.m_6836_(i, stack.m_41777_());
            }
        }
        inv.f_35977_ = sp.m_150109_().f_35977_;
        if (sp.f_36096_ != sp.f_36095_) sp.f_36096_.m_38946_(); // the open menu sends its changes
        if (mc.f_91080_ instanceof AbstractContainerScreen<?> screen
                && screen.m_6262_().f_38840_ != sp.f_36096_.f_38840_) {
            player.clientSideCloseContainer();
        }
    }

    /**
     * The server opened a menu for this player (ServerPlayer#openMenu calls this): the client makes its copy of
     * the menu (from the extra data NetworkHooks kept, if any) and opens the screen registered for its type.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void menuOpened(ServerPlayer serverPlayer, AbstractContainerMenu serverMenu, Component title) {
        Minecraft mc = mc();
        if (mc.f_91074_ == null || mc.m_91403_() == null || mc.m_91403_().serverPlayer() != serverPlayer) return;
        MenuType type;
        try {
            type = serverMenu.m_6772_();
        } catch (UnsupportedOperationException noType) {
            type = null;
        }
        if (type != null && MenuScreens.has(type)) {
            FriendlyByteBuf extra = NetworkHooks.takeExtraData(serverPlayer);
            AbstractContainerMenu menu = extra == null
                    ? type.m_39985_(serverMenu.f_38840_, mc.f_91074_.m_150109_())
                    : type.create(serverMenu.f_38840_, mc.f_91074_.m_150109_(), extra);
            // What the server's menu sends as it changes (slots and numbers) lands in the client copy.
            serverMenu.m_150416_(new ContainerSynchronizer() {
                @Override
                public void m_142074_(AbstractContainerMenu from, int slot, ItemStack stack) {
                    if (slot < menu.f_38839_.size()) menu.f_38839_.get(slot).m_5852_(stack);
                }

                @Override
                public void m_142145_(AbstractContainerMenu from, int id, int value) {
                    menu.m_7511_(id, value);
                }
            });
            MenuScreens.m_96201_(type, mc, menu, title);
            return;
        }
        // The game's own screens: their menus' state reaches the client as data slots, so here (same JVM) they
        // show the server's menu itself.
        Inventory inv = mc.f_91074_.m_150109_();
        Screen screen = serverMenu instanceof EnchantmentMenu m ? new EnchantmentScreen(m, inv, title)
                : serverMenu instanceof AnvilMenu m ? new AnvilScreen(m, inv, title)
                : serverMenu instanceof MerchantMenu m ? new MerchantScreen(m, inv, title) : null;
        if (screen != null) {
            mc.f_91074_.f_36096_ = serverMenu;
            mc.m_91152_(screen);
        }
    }

    /** The local player leaves the server: LoggingOut is posted and the client forgets the world. */
    public static void leave() {
        Minecraft mc = mc();
        if (mc.f_91074_ == null) return;
        mc.m_91152_(null);
        post(new ClientPlayerNetworkEvent.LoggingOut(mc.f_91072_, mc.f_91074_));
        mc.connect(null, null, null, null);
        LocalConnection.link(null);
    }

    /**
     * One client tick: START; the local player's state from the server, the crosshair target, its player tick
     * (PlayerTickEvent START and END around it) and movement input, the death screen when it is dead; the open
     * screen's tick; END.
     */
    public static void tick() {
        Minecraft mc = mc();
        post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        LocalPlayer player = mc.f_91074_;
        if (player != null) {
            sync();
            mc.f_91077_ = pick(player);
            post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
            // Only the tick counter advances between these events, while Minecraft's local player
            // tick there also runs its movement and AI step.
            player.f_19797_++;
            player.tickCount = player.f_19797_;
            post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
            // This is posted after the END event here. In the game it comes from the player's AI
            // step inside its tick, before END, just after the input is read from the keys.
            post(new MovementInputUpdateEvent(player, player.f_108618_));
            if (player.m_21224_() && !(mc.f_91080_ instanceof DeathScreen)) mc.m_91152_(new DeathScreen());
        }
        if (mc.f_91080_ != null) mc.f_91080_.m_86600_();
        post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /**
     * What the player looks at: along its look from the eyes, the nearest pickable entity within entity reach that
     * is nearer than the block (outline) met within block reach; else that block (or a miss).
     */
    private static HitResult pick(LocalPlayer player) {
        Vec3 eye = player.m_20299_(1.0F);
        Vec3 along = eye.m_82549_(player.m_20252_(1.0F).m_82490_(player.m_21133_(ForgeMod.BLOCK_REACH.get())));
        HitResult block = player.m_9236_().m_45547_(new ClipContext(eye, along, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        double reach = player.m_21133_(ForgeMod.ENTITY_REACH.get());
        Vec3 look = player.m_20252_(1.0F).m_82490_(reach);
        double limit = block.m_6662_() == HitResult.Type.MISS ? reach : Math.min(reach, eye.m_82554_(block.m_82450_()));
        EntityHitResult entity = ProjectileUtil.m_37287_(player, eye, eye.m_82549_(look),
                player.m_20191_().m_82369_(look).m_82400_(1.0), e -> !e.m_5833_() && e.m_6087_(), limit * limit);
        return entity != null ? entity : block;
    }

    /** The death screen's Respawn: the server respawns the dead local player (see PlayerList#respawn). */
    public static void respawn() {
        ClientPacketListener connection = mc().m_91403_();
        ServerPlayer dead = connection == null ? null : connection.serverPlayer();
        if (dead != null && dead.m_21224_()) dead.f_8924_.m_6846_().respawn(dead);
    }

    /**
     * The server made a new player in place of this client's (a respawn): the client makes a new local player for
     * it, in a copy of its level, and the death screen closes.
     */
    public static void playerRespawned(ServerPlayer old, ServerPlayer fresh) {
        Minecraft mc = mc();
        if (mc.m_91403_() == null || mc.m_91403_().serverPlayer() != old) return;
        ClientLevel level = new ClientLevel(fresh.m_284548_());
        LocalPlayer player = new LocalPlayer(level, fresh.m_36316_());
        player.m_20234_(fresh.m_19879_());
        player.m_20084_(fresh.m_20148_());
        level.setPlayer(player, fresh);
        LocalConnection.link(fresh);
        mc.connect(fresh.f_8924_, new ClientPacketListener(fresh.f_8924_, fresh), level, player);
        mc.m_91152_(null);
        sync();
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
        // Only Render.Post is posted and the partial tick is fixed at 0, while Forge's screen
        // drawing also posts Render.Pre, which can cancel the draw.
        screen.m_88315_(g, mouseX, mouseY, 0.0F);
        post(new ScreenEvent.Render.Post(screen, g, mouseX, mouseY, 0.0F));
        return g;
    }

    /**
     * The open screen as lines: its title, the text in the order it was drawn (a row's cells on one line), the tooltips, then its
     * widgets as [label] (with "(off)" for inactive ones). Empty when no screen is open.
     */
    public static List<String> printScreen() {
        Screen screen = mc().f_91080_;
        List<String> out = new ArrayList<>();
        if (screen == null) return out;
        out.add("== " + screen.m_96636_().getString() + " ==");
        List<GuiGraphics.Drawn> drawn = renderScreen().drawn();
        out.addAll(rows(drawn));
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

    /** The text and items drawn, in drawing order; text drawn further along the same row stays on one line. */
    private static List<String> rows(List<GuiGraphics.Drawn> drawn) {
        List<String> out = new ArrayList<>();
        GuiGraphics.Drawn last = null;
        for (GuiGraphics.Drawn d : drawn) {
            if (d.kind() != 'T' && d.kind() != 'I') continue;
            if (last != null && d.y() == last.y() && d.x() > last.x()) {
                out.set(out.size() - 1, out.get(out.size() - 1) + "  " + d.text());
            } else {
                out.add(d.text());
            }
            last = d;
        }
        return out;
    }

    private static String label(AbstractWidget w) {
        Component message = w.m_6035_();
        String text = message == null ? "" : message.getString();
        return w instanceof EditBox box ? text + ": " + box.m_94155_() : text;
    }

    /** The in-game HUD as lines: every overlay drawn in order, a row's texts on one line (nothing when the GUI is hidden). */
    public static List<String> renderHud() {
        Minecraft mc = mc();
        int w = mc.m_91268_().m_85445_();
        int h = mc.m_91268_().m_85446_();
        GuiGraphics g = new GuiGraphics(w, h);
        if (mc.f_91074_ != null && !mc.f_91066_.f_92062_) {
            ForgeGui gui = new ForgeGui(mc);
            for (GuiOverlayManager.NamedGuiOverlay o : GuiOverlayManager.getOverlays()) {
                // Overlays are drawn directly with no RenderGuiEvent or RenderGuiOverlayEvent
                // posted, so listeners cannot cancel single overlays as they can in ForgeGui.
                if (o.overlay() != null) o.overlay().render(gui, g, 0.0F, w, h);
            }
        }
        return rows(g.drawn());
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

    /**
     * Clicks the middle of the widget with this label or, when no widget has it, the start of the drawn text that
     * equals (or else contains) it, such as a row of a list. False when there is none or the click was not taken.
     */
    public static boolean click(String label) {
        AbstractWidget w = widget(label);
        if (w != null) return clickAt(w.m_252754_() + w.f_93618_ / 2, w.m_252907_() + w.f_93619_ / 2, 0);
        GuiGraphics.Drawn found = null;
        for (GuiGraphics.Drawn d : renderScreen().drawn()) {
            if (d.kind() != 'T') continue;
            if (d.text().trim().equalsIgnoreCase(label.trim())) {
                found = d;
                break;
            }
            if (found == null && d.text().toLowerCase().contains(label.toLowerCase())) found = d;
        }
        return found != null && clickAt(found.x() + 2, found.y() + 4, 0);
    }

    /** A mouse press and release at this point (gui coordinates) on the open screen. */
    public static boolean clickAt(int x, int y, int button) {
        Screen screen = mc().f_91080_;
        if (screen == null) return false;
        moveMouse(x, y);
        // Only MouseButtonPressed.Pre is posted, while the game's mouse handler also posts its
        // Post event and Pre and Post events around the release.
        boolean taken = post(new ScreenEvent.MouseButtonPressed.Pre(screen, x, y, button))
                || screen.m_6375_(x, y, button);
        if (mc().f_91080_ == screen) screen.m_6348_(x, y, button);
        return taken;
    }

    /** Scrolls the mouse wheel: the open screen takes it, else the game. */
    public static boolean scroll(double delta) {
        Screen screen = mc().f_91080_;
        // With a screen open the game also posts ScreenEvent.MouseScrolled Pre and Post. With none
        // it scrolls the hotbar after the event, which this code does not do.
        if (screen != null) return screen.m_6050_(mouseX, mouseY, delta);
        return post(new net.minecraftforge.client.event.InputEvent.MouseScrollingEvent(delta, mouseX, mouseY));
    }

    /** Types text into the open screen (its focused box), one character at a time. */
    public static void type(String text) {
        Screen screen = mc().f_91080_;
        if (screen == null) return;
        // Modifiers are always 0 and no ScreenEvent.CharacterTyped Pre or Post is posted, unlike
        // in the game's keyboard handler.
        for (char c : text.toCharArray()) screen.m_5534_(c, 0);
    }

    /** Presses and releases a key (a GLFW key code) on the open screen, e.g. 257 Enter, 256 Escape. */
    public static boolean keyPress(int keyCode) {
        Screen screen = mc().f_91080_;
        // Scan code and modifiers are 0, and no ScreenEvent.KeyPressed Pre or Post is posted as
        // the game's keyboard handler does.
        return screen != null && screen.m_7933_(keyCode, 0, 0);
    }

    /**
     * Presses a key mapping by name ("key.pathcraft.character", or its end after the last dot: "character"),
     * holding its modifier. With a screen open the screen gets the key press (as the keyboard does); otherwise the
     * mapping gets a click and one client tick runs so the handlers see it. False when there is no such mapping.
     */
    public static boolean pressKey(String name) {
        KeyMapping key = KeyMapping.ALL.get(name);
        if (key == null) {
            for (KeyMapping k : KeyMapping.ALL.values()) {
                if (k.m_90860_().endsWith("." + name)) key = k;
            }
        }
        if (key == null) return false;
        int[] modifiers = key.getKeyModifier().keys();
        for (int m : modifiers) InputConstants.hold(m, true);
        try {
            Screen screen = mc().f_91080_;
            if (screen != null) {
                screen.m_7933_(key.keyCode(), 0, 0);
            } else {
                key.m_7249_(true);
                tick();
                key.m_7249_(false);
            }
        } finally {
            for (int m : modifiers) InputConstants.hold(m, false);
        }
        return true;
    }

    /** Holds or releases a key (e.g. 341 left Ctrl) for the presses and clicks that follow. */
    public static void hold(int keyCode, boolean down) {
        InputConstants.hold(keyCode, down);
    }

    /** Presses the mouse at one point, drags it to another and lets go there (gui coordinates). */
    public static void drag(int fromX, int fromY, int toX, int toY) {
        Screen screen = mc().f_91080_;
        if (screen == null) return;
        moveMouse(fromX, fromY);
        if (post(new ScreenEvent.MouseButtonPressed.Pre(screen, fromX, fromY, 0))) return;
        screen.m_6375_(fromX, fromY, 0);
        moveMouse(toX, toY);
        // This makes one drag step with no ScreenEvent.MouseDragged or release events, while the
        // game makes a drag call for each mouse move as the button is held.
        screen.m_7979_(toX, toY, 0, toX - fromX, toY - fromY);
        screen.m_6348_(toX, toY, 0);
    }
}
