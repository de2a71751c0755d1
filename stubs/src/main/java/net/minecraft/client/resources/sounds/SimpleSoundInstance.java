// Stand-in for Minecraft 1.20.1: SimpleSoundInstance, a sound to play (the stand-in plays none).
package net.minecraft.client.resources.sounds;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;

public class SimpleSoundInstance {
    private SimpleSoundInstance() {
    }

    /** forUI */
    public static SimpleSoundInstance m_263171_(Holder<SoundEvent> sound, float pitch) {
        // Both arguments are ignored here and a blank instance comes back, unlike Minecraft's
        // forUI, which keeps the sound and pitch.
        return new SimpleSoundInstance();
    }

    public static SimpleSoundInstance m_263171_(SoundEvent sound, float pitch) {
        return new SimpleSoundInstance();
    }
}
