// Stand-in for Minecraft 1.20.1: ClientboundBlockEntityDataPacket, a block entity's update tag sent to clients.
package net.minecraft.network.protocol.game;

import net.minecraft.world.level.block.entity.BlockEntity;

public class ClientboundBlockEntityDataPacket implements net.minecraft.network.protocol.Packet<ClientGamePacketListener> {
    private ClientboundBlockEntityDataPacket() { }

    public static ClientboundBlockEntityDataPacket m_195640_(BlockEntity be) {
        // Ignores the block entity; Minecraft's packet takes its position and update tag.
        return new ClientboundBlockEntityDataPacket();
    }
}
