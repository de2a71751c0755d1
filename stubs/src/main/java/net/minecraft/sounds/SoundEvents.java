// Stand-in for Minecraft 1.20.1: SoundEvents, declared as the mod calls it.
package net.minecraft.sounds;

public class SoundEvents {
}
