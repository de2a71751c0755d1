// Stand-in for Minecraft Forge 47 (1.20.1): RegisterGuiOverlaysEvent, declared as the mod calls it.
package net.minecraftforge.client.event;

public class RegisterGuiOverlaysEvent extends net.minecraftforge.eventbus.api.Event {
}
