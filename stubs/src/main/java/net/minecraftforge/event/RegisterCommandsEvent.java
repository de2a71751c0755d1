// Stand-in for Minecraft Forge 47 (1.20.1): RegisterCommandsEvent, declared as the mod calls it.
package net.minecraftforge.event;

public class RegisterCommandsEvent extends net.minecraftforge.eventbus.api.Event {
}
