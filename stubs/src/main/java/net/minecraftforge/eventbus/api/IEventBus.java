// Stand-in for Minecraft Forge 47 (1.20.1): IEventBus, declared as the mod calls it.
package net.minecraftforge.eventbus.api;

public interface IEventBus {
}
