// Stand-in for the Immersive Portals mod API: ServerDimensionsLoadEvent, declared as the mod calls it.
package qouteall.q_misc_util.forge.events;

public class ServerDimensionsLoadEvent extends net.minecraftforge.eventbus.api.Event {
}
