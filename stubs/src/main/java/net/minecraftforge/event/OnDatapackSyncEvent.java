// Stand-in for Minecraft Forge 47 (1.20.1): OnDatapackSyncEvent, declared as the mod calls it.
package net.minecraftforge.event;

public class OnDatapackSyncEvent extends net.minecraftforge.eventbus.api.Event {
}
