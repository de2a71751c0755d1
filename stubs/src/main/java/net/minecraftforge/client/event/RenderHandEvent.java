// Stand-in for Minecraft Forge 47 (1.20.1): RenderHandEvent, declared as the mod calls it.
package net.minecraftforge.client.event;

public class RenderHandEvent extends net.minecraftforge.eventbus.api.Event {
}
