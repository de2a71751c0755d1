// Stand-in for Minecraft Forge 47 (1.20.1): AttackEntityEvent, declared as the mod calls it.
package net.minecraftforge.event.entity.player;

public class AttackEntityEvent extends PlayerEvent {
}
