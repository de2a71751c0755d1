// Stand-in for Minecraft Forge 47 (1.20.1): RegisterKeyMappingsEvent, declared as the mod calls it.
package net.minecraftforge.client.event;

public class RegisterKeyMappingsEvent extends net.minecraftforge.eventbus.api.Event {
}
