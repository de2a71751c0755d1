// Stand-in for Minecraft Forge 47 (1.20.1): FMLCommonSetupEvent, mod-bus loading step: common setup, after registries.
package net.minecraftforge.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
}
