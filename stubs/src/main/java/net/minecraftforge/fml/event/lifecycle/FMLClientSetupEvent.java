// Stand-in for Minecraft Forge 47 (1.20.1): FMLClientSetupEvent, declared as the mod calls it.
package net.minecraftforge.fml.event.lifecycle;

public class FMLClientSetupEvent extends net.minecraftforge.eventbus.api.Event {
}
