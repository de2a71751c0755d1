// Stand-in for Minecraft 1.20.1: GameEvent, declared as the mod calls it.
package net.minecraft.world.level.gameevent;

public class GameEvent {
}
