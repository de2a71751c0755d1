// Stand-in for Minecraft Forge 47 (1.20.1): BuildCreativeModeTabContentsEvent, declared as the mod calls it.
package net.minecraftforge.event;

public class BuildCreativeModeTabContentsEvent extends net.minecraftforge.eventbus.api.Event {
}
