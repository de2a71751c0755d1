// Stand-in for Minecraft Forge 47 (1.20.1): SimpleChannel, a mod's packet channel. Each packet is encoded into
// bytes, decoded from a copy and handled in this JVM: to the server with its sending player, or on the local client.
package net.minecraftforge.network.simple;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.LocalConnection;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private record Message<M>(int id, Class<M> type, NetworkDirection direction, BiConsumer<M, FriendlyByteBuf> encoder,
                              Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {}

    private final ResourceLocation name;
    private final String version;
    private final Predicate<String> clientAcceptedVersions;
    private final Predicate<String> serverAcceptedVersions;
    private final Map<Integer, Message<?>> byId = new HashMap<>();
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();

    public SimpleChannel(ResourceLocation name, String version, Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        this.name = name;
        this.version = version;
        this.clientAcceptedVersions = clientAcceptedVersions;
        this.serverAcceptedVersions = serverAcceptedVersions;
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, id, direction);
    }

    private synchronized void add(Message<?> m) {
        if (m.id() < 0 || m.id() > 255) throw new IllegalArgumentException("Discriminator out of range: " + m.id());
        if (byId.containsKey(m.id())) throw new IllegalStateException("Duplicate discriminator " + m.id() + " on " + name);
        if (byType.containsKey(m.type())) throw new IllegalStateException("Message type registered twice: " + m.type().getName());
        if (m.encoder() == null || m.decoder() == null || m.consumer() == null)
            throw new IllegalStateException("Message " + m.type().getName() + " needs an encoder, a decoder and a consumer");
        byId.put(m.id(), m);
        byType.put(m.type(), m);
    }

    /** Sends to the server as the local client's player. */
    public <M> void sendToServer(M message) {
        ServerPlayer sender = LocalConnection.clientPlayer();
        if (sender == null) throw new IllegalStateException("Not connected to a server: cannot send " + message.getClass().getSimpleName());
        // Forge compares channel versions once, during the login handshake; here the predicate is
        // tested on every send, and a refusal throws.
        if (!serverAcceptedVersions.test(version)) throw new IllegalStateException("Server refuses channel " + name + " version " + version);
        deliver(message, NetworkDirection.PLAY_TO_SERVER, sender);
    }

    /** Sends to the target's players; a player reached by the local client handles it there. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        for (ServerPlayer player : target.players()) {
            // Every player except the one the local client plays is skipped, so no one else
            // receives anything, whereas Forge sends the packet over each target player's
            // connection.
            if (player == null || player != LocalConnection.clientPlayer()) continue;
            if (!clientAcceptedVersions.test(version)) throw new IllegalStateException("Client refuses channel " + name + " version " + version);
            deliver(message, NetworkDirection.PLAY_TO_CLIENT, null);
        }
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkDirection direction, ServerPlayer sender) {
        Message<M> out;
        synchronized (this) {
            out = (Message<M>) byType.get(message.getClass());
        }
        if (out == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        if (out.direction() != null && out.direction() != direction)
            throw new IllegalStateException(message.getClass().getSimpleName() + " is registered for " + out.direction() + ", not " + direction);
        ByteBuf wire = Unpooled.buffer();
        wire.writeByte(out.id());
        out.encoder().accept(message, new FriendlyByteBuf(wire));
        ByteBuf received = wire.copy();
        Message<M> in;
        synchronized (this) {
            in = (Message<M>) byId.get((int) received.readUnsignedByte());
        }
        // Decoding and the handler both run on the sender's thread before send or sendToServer
        // returns, whereas Forge decodes later on the receiving side's network thread.
        M decoded = in.decoder().apply(new FriendlyByteBuf(received));
        NetworkEvent.Context context = new NetworkEvent.Context(direction, sender);
        in.consumer().accept(decoded, () -> context);
    }

    public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int id;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        MessageBuilder(SimpleChannel channel, Class<M> type, int id, NetworkDirection direction) {
            this.channel = channel;
            this.type = type;
            this.id = id;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        /** The handler runs on the game thread; the packet counts as handled afterwards. */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            this.consumer = (msg, ctx) -> {
                ctx.get().enqueueWork(() -> handler.accept(msg, ctx));
                ctx.get().setPacketHandled(true);
            };
            return this;
        }

        public void add() {
            channel.add(new Message<>(id, type, direction, encoder, decoder, consumer));
        }
    }
}
