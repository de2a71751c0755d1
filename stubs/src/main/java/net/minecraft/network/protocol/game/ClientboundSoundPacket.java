// Stand-in for Minecraft 1.20.1: ClientboundSoundPacket, a sound played at a point for one client.
package net.minecraft.network.protocol.game;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public class ClientboundSoundPacket implements net.minecraft.network.protocol.Packet<ClientGamePacketListener> {
    private final Holder<SoundEvent> sound;
    private final SoundSource source;
    private final double x, y, z;
    private final float volume, pitch;
    private final long seed;

    public ClientboundSoundPacket(Holder<SoundEvent> sound, SoundSource source, double x, double y, double z,
            float volume, float pitch, long seed) {
        this.sound = sound; this.source = source; this.x = x; this.y = y; this.z = z;
        this.volume = volume; this.pitch = pitch; this.seed = seed;
    }

    public Holder<SoundEvent> m_263229_() { return sound; }
    public SoundSource m_132160_() { return source; }
    public double m_132161_() { return x; }
    public double m_132162_() { return y; }
    public double m_132163_() { return z; }
    public float m_132164_() { return volume; }
    public float m_132165_() { return pitch; }
    public long m_237837_() { return seed; }
}
