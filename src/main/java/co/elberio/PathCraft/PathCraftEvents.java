/*
 * Subscribes to game-bus events through the annotation: on each data reload it adds every listener
 * that PathCraftData supplies, and when commands are registered it hands the dispatcher to
 * PathCraftCommands.
 */
package co.elberio.PathCraft;

import co.elberio.PathCraft.command.PathCraftCommands;
import co.elberio.PathCraft.data.PathCraftData;

import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Game-bus wiring for PathCraft: registers its data reload listeners and its
 * commands.
 */
@Mod.EventBusSubscriber(modid = PathCraft.MOD_ID)
public final class PathCraftEvents {

    /**
     * Never instantiated; Forge calls the static handlers directly.
     */
    private PathCraftEvents() {}

    @SubscribeEvent
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        PathCraftData.listeners().forEach(event::addListener);
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        PathCraftCommands.register(event.getDispatcher());
    }
}
