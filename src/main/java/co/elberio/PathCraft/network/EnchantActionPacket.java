/*
 * Sends an enchanting-table re-roll or lock request from client to server. The handler acts only
 * when the sender's open menu still has the packet's container id, so a request aimed at a closed
 * or replaced menu is dropped. Any action code other than REROLL or LOCK is ignored.
 */
package co.elberio.PathCraft.network;

import co.elberio.PathCraft.enchanting.EnchantTable;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client → server: a re-roll or a lock, applied only while the given container is the player's open menu. */
public record EnchantActionPacket(int containerId, int action, int row, String enchantment) {
    public static final int REROLL = 0;
    public static final int LOCK = 1;

    public static void encode(EnchantActionPacket p, FriendlyByteBuf buf) {
        buf.m_130130_(p.containerId);
        // Action and row travel as single signed bytes and decode reads them back in this order,
        // so a value above 127 comes back negative: a row of 200 decodes as -56.
        buf.writeByte(p.action);
        buf.writeByte(p.row);
        buf.m_130072_(p.enchantment, 128);
    }

    public static EnchantActionPacket decode(FriendlyByteBuf buf) {
        return new EnchantActionPacket(buf.m_130242_(), buf.readByte(), buf.readByte(), buf.m_130136_(128));
    }

    public static void handle(EnchantActionPacket p, Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer player = ctx.get().getSender();
        if (player != null && player.f_36096_.f_38840_ == p.containerId) {
            if (p.action == REROLL) EnchantTable.reroll(player);
            else if (p.action == LOCK) EnchantTable.lock(player, p.row, p.enchantment);
        }
        ctx.get().setPacketHandled(true);
    }
}
