// Stand-in for Minecraft Forge 47 (1.20.1): BabyEntitySpawnEvent, declared as the mod calls it.
package net.minecraftforge.event.entity.living;

public class BabyEntitySpawnEvent extends net.minecraftforge.eventbus.api.Event {
}
