// Stand-in for Minecraft Forge 47 (1.20.1): InterModEnqueueEvent, mod-bus loading step: mods send their inter-mod messages.
package net.minecraftforge.fml.event.lifecycle;

public class InterModEnqueueEvent extends ParallelDispatchEvent {
}
