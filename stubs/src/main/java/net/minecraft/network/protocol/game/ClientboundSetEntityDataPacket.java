// Stand-in for Minecraft 1.20.1: ClientboundSetEntityDataPacket, changed synched data values of one entity.
package net.minecraft.network.protocol.game;

import java.util.List;
import net.minecraft.network.syncher.SynchedEntityData;

public class ClientboundSetEntityDataPacket implements net.minecraft.network.protocol.Packet<ClientGamePacketListener> {
    /**
     * Keeps neither id nor values, which Minecraft's packet stores to send.
     */
    public ClientboundSetEntityDataPacket(int id, List<SynchedEntityData.DataValue<?>> packedItems) {
    }
}
