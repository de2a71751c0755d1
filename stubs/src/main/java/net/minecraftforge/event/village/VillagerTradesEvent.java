// Stand-in for Minecraft Forge 47 (1.20.1): VillagerTradesEvent, declared as the mod calls it.
package net.minecraftforge.event.village;

public class VillagerTradesEvent extends net.minecraftforge.eventbus.api.Event {
}
