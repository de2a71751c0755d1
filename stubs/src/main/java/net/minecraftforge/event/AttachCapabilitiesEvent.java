// Stand-in for Minecraft Forge 47 (1.20.1): AttachCapabilitiesEvent, declared as the mod calls it.
package net.minecraftforge.event;

public class AttachCapabilitiesEvent<T> extends net.minecraftforge.eventbus.api.GenericEvent<T> {
}
