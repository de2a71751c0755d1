package co.elberio.PathCraft.combat;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/**
 * Outlines shown to a single player through the vanilla shared-flags glowing bit: one
 * {@link ClientboundSetEntityDataPacket} per entity, carrying only the flags entry.
 *
 * <p>The wire knowledge (synched data slot 0, flag bit 64) is kept in this class. The bit is
 * rebuilt from the flags the entity actually carries, so removing an outline never erases a glow
 * the entity really has.
 */
public final class Outlines {

    /** Shared-flag bit 6, "Glowing". */
    private static final int GLOWING = 1 << 6;

    /** Shared-data slot 0 is the byte flags entry. */
    private static final int FLAGS = 0;

    /**
     * Viewer UUID to source name to the entity ids that source outlines. A source whose set
     * becomes empty is removed. A viewer's map stays until forget() or clearAll().
     */
    private static final Map<UUID, Map<String, Set<Integer>>> SHOWN = new HashMap<>();

    /** How packets leave the server. */
    public static BiConsumer<ServerPlayer, Packet<?>> sender = (player, packet) -> {
        if (player.f_8906_ != null) {
            player.f_8906_.m_9829_(packet);
        }
    };

    private Outlines() {}

    /**
     * Set the mobs one viewer currently sees outlined for one source. Every listed mob is sent the
     * outline; mobs the source showed before and no longer lists are shuttered unless another
     * source still holds them.
     */
    public static void show(ServerPlayer player, String source, Collection<? extends Mob> mobs) {
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        Map<String, Set<Integer>> sources = SHOWN.computeIfAbsent(player.m_20148_(), id -> new HashMap<>());
        // On a source's first call this is empty, so nothing is shuttered.
        Set<Integer> before = sources.getOrDefault(source, Set.of());
        Set<Integer> now = new HashSet<>();
        for (Mob mob : mobs) {
            now.add(mob.m_19879_());
        }
        sources.put(source, now);
        // Every listed mob is sent the outline again, even if it was already shown. Repeated calls
        // resend it.
        for (Mob mob : mobs) {
            send(player, mob, true);
        }
        // Shutter only ids this source dropped, that no other source holds, and that still resolve
        // to a Mob passing m_6084_. Ids that no longer resolve get no packet.
        for (int id : before) {
            if (!now.contains(id) && !heldByOther(sources, source, id)
                    && level.m_6815_(id) instanceof Mob gone
                    && gone.m_6084_()) {
                send(player, gone, false);
            }
        }
        // Dropping the empty entry makes clear() and shown() treat the source as never shown.
        if (now.isEmpty()) {
            sources.remove(source);
        }
    }

    /** Shutter everything one source was showing this viewer. */
    public static void clear(ServerPlayer player, String source) {
        // A source with no entry sends nothing. Otherwise shuttering goes through show() so the
        // same rules apply.
        if (SHOWN.containsKey(player.m_20148_()) && SHOWN.get(player.m_20148_()).containsKey(source)) {
            show(player, source, List.of());
        }
    }

    /** Whether a source other than the given one currently holds this outline for this viewer. */
    private static boolean heldByOther(Map<String, Set<Integer>> sources, String source, int id) {
        for (Map.Entry<String, Set<Integer>> e : sources.entrySet()) {
            if (!e.getKey().equals(source) && e.getValue().contains(id)) {
                return true;
            }
        }
        return false;
    }

    /** Whether a source is currently showing this mob to this viewer. */
    public static boolean shown(ServerPlayer player, String source, Entity mob) {
        return SHOWN.getOrDefault(player.m_20148_(), Map.of()).getOrDefault(source, Set.of()).contains(mob.m_19879_());
    }

    /** Forget a viewer entirely without sending any packets. */
    public static void forget(ServerPlayer player) {
        // The client keeps whatever outline it last received.
        SHOWN.remove(player.m_20148_());
    }

    /** Forget all viewers. */
    public static void clearAll() {
        SHOWN.clear();
    }

    private static void send(ServerPlayer player, Mob mob, boolean outlined) {
        byte flags = flags(mob);
        // Shuttering sends the entity's own flags, so a glow it really has stays. Example: flags 1
        // outlined gives 65 (1 | 64). Shuttered, it sends 1.
        byte sent = (byte) (outlined ? (flags | GLOWING) : flags);
        sender.accept(player, new ClientboundSetEntityDataPacket(
                mob.m_19879_(),
                List.of(new SynchedEntityData.DataValue<>(FLAGS, EntityDataSerializers.f_135027_, sent))));
    }

    /** Read the entity's current shared-flags byte. */
    static byte flags(Entity entity) {
        // A null list or no Byte in slot 0 reads as 0, so only the outline bit can be sent.
        List<SynchedEntityData.DataValue<?>> values = entity.m_20088_().m_252804_();
        if (values != null) {
            for (SynchedEntityData.DataValue<?> value : values) {
                if (value.f_252469_() == FLAGS && value.f_252525_() instanceof Byte flags) {
                    return flags;
                }
            }
        }
        return 0;
    }
}
