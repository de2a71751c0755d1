// Stand-in for Minecraft Forge 47 (1.20.1): VanillaGameEvent, declared as the mod calls it.
package net.minecraftforge.event;

public class VanillaGameEvent extends net.minecraftforge.eventbus.api.Event {
}
