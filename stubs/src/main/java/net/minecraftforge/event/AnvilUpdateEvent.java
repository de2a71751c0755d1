// Stand-in for Minecraft Forge 47 (1.20.1): AnvilUpdateEvent, declared as the mod calls it.
package net.minecraftforge.event;

public class AnvilUpdateEvent extends net.minecraftforge.eventbus.api.Event {
}
