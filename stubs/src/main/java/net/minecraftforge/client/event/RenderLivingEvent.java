// Stand-in for Minecraft Forge 47 (1.20.1): RenderLivingEvent, declared as the mod calls it.
package net.minecraftforge.client.event;

public abstract class RenderLivingEvent<T extends net.minecraft.world.entity.LivingEntity, M> extends net.minecraftforge.eventbus.api.Event {
    public static class Pre<T extends net.minecraft.world.entity.LivingEntity, M> extends RenderLivingEvent<T, M> {
    }
}
