// Stand-in for Immersive Portals (q_misc_util): ServerDimensionsLoadEvent, where mods add dimensions.
package qouteall.q_misc_util.forge.events;

import net.minecraft.core.RegistryAccess;

public class ServerDimensionsLoadEvent extends net.minecraftforge.eventbus.api.Event {
    public final RegistryAccess registryManager;

    public ServerDimensionsLoadEvent(RegistryAccess registryManager) {
        this.registryManager = registryManager;
    }
}
