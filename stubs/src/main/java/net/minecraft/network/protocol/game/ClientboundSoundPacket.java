// Stand-in for Minecraft 1.20.1: ClientboundSoundPacket, a sound played at a point for one client.
package net.minecraft.network.protocol.game;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public class ClientboundSoundPacket implements net.minecraft.network.protocol.Packet<ClientGamePacketListener> {
    /**
     * Stores none of its arguments, unlike Minecraft's packet.
     */
    public ClientboundSoundPacket(Holder<SoundEvent> sound, SoundSource source, double x, double y, double z,
            float volume, float pitch, long seed) {
    }
}
