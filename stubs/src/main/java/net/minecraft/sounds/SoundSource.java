// Stand-in for Minecraft 1.20.1: SoundSource, declared as the mod calls it.
package net.minecraft.sounds;

public enum SoundSource {
    ;
}
