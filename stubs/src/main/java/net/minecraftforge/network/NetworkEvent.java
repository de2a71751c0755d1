// Stand-in for Minecraft Forge 47 (1.20.1): NetworkEvent, and the Context a packet handler gets (direction,
// sender, main-thread work, handled flag).
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;
import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent extends net.minecraftforge.eventbus.api.Event {
    public static class Context {
        private final NetworkDirection direction;
        private final ServerPlayer sender;
        private boolean packetHandled;

        public Context(NetworkDirection direction, ServerPlayer sender) {
            this.direction = direction;
            this.sender = sender;
        }

        public NetworkDirection getDirection() { return direction; }

        /** The sending player for a packet to the server; null on the client. */
        public ServerPlayer getSender() { return sender; }

        /** Packets are delivered on the game thread, so the work runs at once. */
        public CompletableFuture<Void> enqueueWork(Runnable runnable) {
            // Forge submits the task to the game thread; here a failing task throws to the caller
            // instead of failing the future.
            runnable.run();
            return CompletableFuture.completedFuture(null);
        }

        public void setPacketHandled(boolean handled) { packetHandled = handled; }
    }
}
