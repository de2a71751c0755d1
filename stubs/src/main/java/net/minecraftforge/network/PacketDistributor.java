// Stand-in for Minecraft Forge 47 (1.20.1): PacketDistributor, whom a server-to-client packet goes to.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class PacketDistributor<T> {
    /** One player. */
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(p -> List.of(p.get()));
    /** An entity's trackers, and the entity itself when it is a player. */
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>(e -> trackers(e.get(), true));

    private final Function<Supplier<T>, List<ServerPlayer>> recipients;

    private PacketDistributor(Function<Supplier<T>, List<ServerPlayer>> recipients) {
        this.recipients = recipients;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(() -> recipients.apply(input));
    }

    /** Players that see the entity: every player in its level (and itself, when asked). */
    private static List<ServerPlayer> trackers(Entity entity, boolean self) {
        // Forge takes the players the chunk map reports as tracking the entity, which depends on
        // tracking range; here distance is ignored.
        List<ServerPlayer> found = new ArrayList<>();
        if (self && entity instanceof ServerPlayer sp) found.add(sp);
        if (entity.m_9236_() instanceof net.minecraft.server.level.ServerLevel level)
            for (ServerPlayer p : level.m_6907_()) if (p != entity) found.add(p);
        return found;
    }

    public static class PacketTarget {
        private final Supplier<List<ServerPlayer>> players;

        PacketTarget(Supplier<List<ServerPlayer>> players) {
            this.players = players;
        }

        public List<ServerPlayer> players() {
            return players.get();
        }
    }
}
