// Stand-in for Minecraft Forge 47 (1.20.1): LivingHurtEvent, declared as the mod calls it.
package net.minecraftforge.event.entity.living;

public class LivingHurtEvent extends LivingEvent {
}
