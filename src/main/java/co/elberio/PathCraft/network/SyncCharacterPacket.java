/*
 * Ships a whole CompoundTag from server to client, where ClientHandlers.character takes it on the
 * main thread.
 */
package co.elberio.PathCraft.network;

import co.elberio.PathCraft.client.ClientHandlers;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → client: the full character data as NBT.
 */
public record SyncCharacterPacket(CompoundTag character) {

    public static void encode(SyncCharacterPacket msg, FriendlyByteBuf buf) {
        buf.m_130079_(msg.character);
    }

    public static SyncCharacterPacket decode(FriendlyByteBuf buf) {
        // A null tag read from the buffer is replaced by an empty CompoundTag, so the client
        // handler always receives a non-null compound from this path.
        CompoundTag tag = buf.m_130260_();
        return new SyncCharacterPacket(tag == null ? new CompoundTag() : tag);
    }

    public static void handle(SyncCharacterPacket msg,
            Supplier<NetworkEvent.Context> ctx) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientHandlers.character(msg.character));
        ctx.get().setPacketHandled(true);
    }
}
