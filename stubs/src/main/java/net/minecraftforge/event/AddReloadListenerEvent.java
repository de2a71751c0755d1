// Stand-in for Minecraft Forge 47 (1.20.1): AddReloadListenerEvent, declared as the mod calls it.
package net.minecraftforge.event;

public class AddReloadListenerEvent extends net.minecraftforge.eventbus.api.Event {
}
