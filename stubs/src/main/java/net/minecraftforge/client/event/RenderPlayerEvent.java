// Stand-in for Minecraft Forge 47 (1.20.1): RenderPlayerEvent, declared as the mod calls it.
package net.minecraftforge.client.event;

public abstract class RenderPlayerEvent extends net.minecraftforge.event.entity.player.PlayerEvent {
    public static class Pre extends RenderPlayerEvent {
    }
}
