// Stand-in for Minecraft 1.20.1: SimpleSoundInstance, declared as the mod calls it.
package net.minecraft.client.resources.sounds;

public class SimpleSoundInstance {
}
