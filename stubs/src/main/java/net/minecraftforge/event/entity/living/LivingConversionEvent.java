// Stand-in for Minecraft Forge 47 (1.20.1): LivingConversionEvent, declared as the mod calls it.
package net.minecraftforge.event.entity.living;

public class LivingConversionEvent extends LivingEvent {
    public static class Post extends LivingConversionEvent {
    }
}
