// Stand-in for Minecraft Forge 47 (1.20.1): FMLClientSetupEvent, mod-bus loading step: client setup (client only).
package net.minecraftforge.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
}
