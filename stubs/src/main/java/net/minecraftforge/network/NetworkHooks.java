// Stand-in for Minecraft Forge 47 (1.20.1): NetworkHooks, opens a modded menu with extra data for the client
// and makes the spawn packet of a modded entity.
package net.minecraftforge.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;

public class NetworkHooks {
    private static final Map<ServerPlayer, ByteBuf> EXTRA_DATA = new WeakHashMap<>();

    /** The packet that tells the client to add this entity. */
    public record SpawnEntity(Entity entity) implements Packet<ClientGamePacketListener> {
    }

    /**
     * Forge's spawn packet serialises the entity's type, id and position; this record holds the
     * live entity object itself.
     */
    public static Packet<ClientGamePacketListener> getEntitySpawningPacket(Entity entity) {
        return new SpawnEntity(entity);
    }

    public static void openScreen(ServerPlayer player, MenuProvider containerSupplier) {
        openScreen(player, containerSupplier, buf -> {});
    }

    public static void openScreen(ServerPlayer player, MenuProvider containerSupplier, BlockPos pos) {
        openScreen(player, containerSupplier, buf -> buf.m_130064_(pos));
    }

    /**
     * Opens the menu on the server (ServerPlayer#openMenu); the bytes {@code extraDataWriter} writes are kept for
     * the client side, which reads them with {@link #takeExtraData} to build its copy of the menu.
     */
    public static void openScreen(ServerPlayer player, MenuProvider containerSupplier, Consumer<FriendlyByteBuf> extraDataWriter) {
        // Forge sends these bytes to the client in an open-screen packet; here they stay in a map
        // keyed by player, and the menu opens through vanilla openMenu.
        ByteBuf extra = Unpooled.buffer();
        extraDataWriter.accept(new FriendlyByteBuf(extra));
        synchronized (EXTRA_DATA) {
            EXTRA_DATA.put(player, extra);
        }
        player.m_5893_(containerSupplier);
    }

    /** The extra data of the menu last opened for this player through openScreen (a fresh reader), or null. */
    public static FriendlyByteBuf takeExtraData(ServerPlayer player) {
        synchronized (EXTRA_DATA) {
            ByteBuf extra = EXTRA_DATA.remove(player);
            return extra == null ? null : new FriendlyByteBuf(extra.copy());
        }
    }
}
