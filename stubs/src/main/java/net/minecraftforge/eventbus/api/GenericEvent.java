// Stand-in for Minecraft Forge 47 (1.20.1): GenericEvent, declared as the mod calls it.
package net.minecraftforge.eventbus.api;

public class GenericEvent<T> extends Event {
}
