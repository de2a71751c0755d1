// Stand-in for Minecraft Forge 47 (1.20.1): MovementInputUpdateEvent, declared as the mod calls it.
package net.minecraftforge.client.event;

public class MovementInputUpdateEvent extends net.minecraftforge.event.entity.player.PlayerEvent {
}
