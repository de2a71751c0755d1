// Stand-in for Minecraft Forge 47 (1.20.1): RenderNameTagEvent, declared as the mod calls it.
package net.minecraftforge.client.event;

public class RenderNameTagEvent extends net.minecraftforge.event.entity.EntityEvent {
}
