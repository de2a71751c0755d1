/*
 * Carries three break-speed multipliers to the client; decode reads the floats in the order encode
 * writes them, and handle copies them into ClientRates.
 */
package co.elberio.PathCraft.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** Server → client: block-break speed multipliers for stone, wood and crew. */
public record SyncRatesPacket(float stoneBreakSpeed, float woodBreakSpeed, float crewBreakSpeed) {

    /** Vanilla rates: no scaling. */
    public static final SyncRatesPacket VANILLA = new SyncRatesPacket(1f, 1f, 1f);

    public static void encode(SyncRatesPacket pkt, FriendlyByteBuf buf) {
        buf.writeFloat(pkt.stoneBreakSpeed);
        buf.writeFloat(pkt.woodBreakSpeed);
        buf.writeFloat(pkt.crewBreakSpeed);
    }

    public static SyncRatesPacket decode(FriendlyByteBuf buf) {
        return new SyncRatesPacket(buf.readFloat(), buf.readFloat(), buf.readFloat());
    }

    public static void handle(SyncRatesPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        // The values are assigned directly, with no DistExecutor wrapper, and replace whatever
        // rates ClientRates held before; receiving VANILLA sets all three to 1.
        ClientRates.stoneBreakSpeed = pkt.stoneBreakSpeed;
        ClientRates.woodBreakSpeed = pkt.woodBreakSpeed;
        ClientRates.crewBreakSpeed = pkt.crewBreakSpeed;
        ctx.get().setPacketHandled(true);
    }
}
