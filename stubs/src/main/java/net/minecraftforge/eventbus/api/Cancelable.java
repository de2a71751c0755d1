// Stand-in for Minecraft Forge 47 (1.20.1): Cancelable, declared as the mod calls it.
package net.minecraftforge.eventbus.api;

public @interface Cancelable {
}
