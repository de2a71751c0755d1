// Stand-in for Minecraft 1.20.1: SoundEvent, declared as the mod calls it.
package net.minecraft.sounds;

public class SoundEvent {
}
