/*
 * Registers the client-only pieces on the mod event bus, each in its own lifecycle event: key
 * mappings, the settings-screen hook, the two container screens, entity renderers and two HUD
 * overlays. The setup event installs a jump check into MovementUnlocks.jumpHeld, so that hook
 * stays unset until client setup has run. The two menu types are taken from their registry holders
 * with get(), so those registrations must already be filled in when these handlers run.
 */
package co.elberio.PathCraft.client;

import co.elberio.PathCraft.alchemy.AlchemyLabMenu;
import co.elberio.PathCraft.alchemy.PathCraftAlchemy;
import co.elberio.PathCraft.entity.PathCraftEntities;
import co.elberio.PathCraft.forge.ArcaneForgeMenu;
import co.elberio.PathCraft.forge.PathCraftForge;
import co.elberio.PathCraft.skills.MovementUnlocks;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/** Client-only registration: key mappings, screens, renderers and overlays. */
@Mod.EventBusSubscriber(modid = "pathcraft", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientSetup {

    private ClientSetup() {}

    @SubscribeEvent
    public static void onKeys(RegisterKeyMappingsEvent event) {
        // Each mapping object has to be registered here, or it never appears in the controls list
        // or receives key presses; the action slots are registered in array order.
        event.register(Keys.CHARACTER);
        event.register(Keys.SPELLS);
        for (KeyMapping slot : Keys.ACTION_SLOTS) event.register(slot);
        event.register(Keys.USE_SELECTED);
        event.register(Keys.WHEEL_NEXT);
        event.register(Keys.WHEEL_BACK);
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Forge may run setup handlers off the main thread; enqueueWork defers the screen and hook
        // registration onto the main thread, where the screen factory map is not shared with other
        // threads.
        event.enqueueWork(() -> {
            // Reports whether the local player is currently jumping.
            MovementUnlocks.jumpHeld = player -> {
                // The null check comes first, so a call before a local player exists returns
                // false; any player other than the local one also gets false, whatever it is
                // doing.
                Minecraft mc = Minecraft.m_91087_();
                return mc.f_91074_ != null && player == mc.f_91074_ && mc.f_91074_.f_108618_.f_108572_;
            };

            // The mod list's config button opens the settings screen.
            ModLoadingContext.get().registerExtensionPoint(
                    ConfigScreenHandler.ConfigScreenFactory.class,
                    () -> new ConfigScreenHandler.ConfigScreenFactory(
                            (mc, parent) -> new ClientSettingsScreen(parent)));
            // Open the Arcane Forge as a vanilla-style container screen.
            MenuScreens.m_96206_(PathCraftForge.FORGE_MENU.get(),
                    (MenuScreens.ScreenConstructor<ArcaneForgeMenu, ArcaneForgeScreen>)
                            (menu, inv, title) -> new ArcaneForgeScreen(menu, inv, title));
            // The casts pin the constructor lambdas to the exact menu and screen types, so each
            // factory matches the generic type of its own menu.
            MenuScreens.m_96206_(PathCraftAlchemy.LAB_MENU.get(),
                    (MenuScreens.ScreenConstructor<AlchemyLabMenu, AlchemyLabScreen>)
                            (menu, inv, title) -> new AlchemyLabScreen(menu, inv, title));
        });
    }

    @SubscribeEvent
    public static void onRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(PathCraftEntities.SPELL_BOLT.get(), SpellBoltRenderer::new);
        // The thrown alchemy entity reuses the stock thrown-item renderer rather than a custom
        // one.
        event.registerEntityRenderer(PathCraftEntities.THROWN_ALCHEMY.get(), ThrownItemRenderer::new);
    }

    @SubscribeEvent
    public static void onOverlays(RegisterGuiOverlaysEvent event) {
        // Placed just below the health layer, so the action bar is drawn before the hearts.
        event.registerBelow(VanillaGuiOverlay.PLAYER_HEALTH.id(), "action_bar",
                ActionBarHud::render);
        // The adapter drops the gui and partial-tick arguments, which Hud.render does not take.
        event.registerAboveAll("character", (gui, graphics, partialTick, screenWidth, screenHeight) ->
                Hud.render(graphics, screenWidth, screenHeight));
    }
}
