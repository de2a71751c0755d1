// Stand-in for Minecraft Forge 47 (1.20.1): InterModEnqueueEvent, declared as the mod calls it.
package net.minecraftforge.fml.event.lifecycle;

public class InterModEnqueueEvent extends net.minecraftforge.eventbus.api.Event {
}
