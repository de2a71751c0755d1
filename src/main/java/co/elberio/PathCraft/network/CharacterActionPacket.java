package co.elberio.PathCraft.network;

import co.elberio.PathCraft.character.CharacterActions;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → server: one character action, handled by {@link CharacterActions}. {@code data} carries the
 * choices the action needs and is empty when none were sent. The {@link ActionResultPacket} reply carries
 * the outcome.
 */
public record CharacterActionPacket(CharacterActions.Action action, CompoundTag data) {

    public static void encode(CharacterActionPacket p, FriendlyByteBuf buf) {
        // Writes the action first and then the tag, in the order decode reads them.
        buf.m_130068_(p.action);
        buf.m_130079_(p.data);
    }

    public static CharacterActionPacket decode(FriendlyByteBuf buf) {
        CharacterActions.Action action = buf.m_130066_(CharacterActions.Action.class);
        CompoundTag data = buf.m_130260_();
        // A null tag becomes an empty one, so CharacterActions never receives null data.
        return new CharacterActionPacket(action, data == null ? new CompoundTag() : data);
    }

    public static void handle(CharacterActionPacket p, Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer player = ctx.get().getSender();
        // Without a sending player nothing is handled and no reply is sent.
        if (player != null) {
            var result = CharacterActions.handle(player, p.action, p.data);
            // Every handled action gets a reply, whether it succeeded or not.
            PathCraftNetwork.sendResult(player, new ActionResultPacket(result.ok(), result.messages()));
        }
        ctx.get().setPacketHandled(true);
    }
}
