// Stand-in for Minecraft Forge 47 (1.20.1): LivingEntityUseItemEvent, declared as the mod calls it.
package net.minecraftforge.event.entity.living;

public class LivingEntityUseItemEvent extends LivingEvent {
    public static class Finish extends LivingEntityUseItemEvent {
    }
}
