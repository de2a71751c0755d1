// Stand-in for Minecraft Forge 47 (1.20.1): MobEffectEvent, declared as the mod calls it.
package net.minecraftforge.event.entity.living;

public abstract class MobEffectEvent extends LivingEvent {
    public static class Added extends MobEffectEvent {
    }
    public static class Applicable extends MobEffectEvent {
    }
}
