// Stand-in for Minecraft Forge 47 (1.20.1): EntityRenderersEvent, declared as the mod calls it.
package net.minecraftforge.client.event;

public abstract class EntityRenderersEvent extends net.minecraftforge.eventbus.api.Event {
    public static class RegisterRenderers extends EntityRenderersEvent {
    }
}
