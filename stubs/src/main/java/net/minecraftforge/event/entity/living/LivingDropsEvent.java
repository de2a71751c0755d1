// Stand-in for Minecraft Forge 47 (1.20.1): LivingDropsEvent, declared as the mod calls it.
package net.minecraftforge.event.entity.living;

public class LivingDropsEvent extends LivingEvent {
}
