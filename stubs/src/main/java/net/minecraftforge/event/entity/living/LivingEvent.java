// Stand-in for Minecraft Forge 47 (1.20.1): LivingEvent, declared as the mod calls it.
package net.minecraftforge.event.entity.living;

public class LivingEvent extends net.minecraftforge.event.entity.EntityEvent {
    public static class LivingJumpEvent extends LivingEvent {
    }
    public static class LivingTickEvent extends LivingEvent {
    }
    public static class LivingVisibilityEvent extends LivingEvent {
    }
}
