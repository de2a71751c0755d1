package co.elberio.PathCraft.paladin;

import co.elberio.PathCraft.character.CharacterEvents;
import co.elberio.PathCraft.model.FeatureSpec;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

/**
 * Falling from grace, and the restoration that lifts a fall again.
 *
 * <p>A player may have fallen from several classes, each with its own reason. Falling ends any
 * running smite; restoring every fallen class drops the player from the fallen registry.
 */
public final class Fallen {

    /** The feature marking a fall from {@code classId}. */
    public static FeatureSpec marker(String classId) {
        // The marker's parameters hold only the class id, so one marker names one fallen class.
        JsonObject params = new JsonObject();
        params.addProperty("class", classId);
        return new FeatureSpec("pathcraft:fallen", params);
    }

    /** Fallen players, so {@link #find} can resolve them even when the level no longer holds them. */
    private static final Map<UUID, ServerPlayer> KNOWN = new ConcurrentHashMap<>();

    /** Resolves a player by id: from the level first, otherwise from the fallen registry. */
    public static Optional<ServerPlayer> find(ServerLevel level, UUID id) {
        // The level lookup comes first. The registry only fills in for players who have fallen and
        // are not yet fully restored; an entry whose player object has been removed is dropped.
        if (level.m_46003_(id) instanceof ServerPlayer online) {
            return Optional.of(online);
        }
        ServerPlayer known = KNOWN.get(id);
        if (known != null && known.m_213877_()) {
            KNOWN.remove(id, known);
            return Optional.empty();
        }
        return Optional.ofNullable(known);
    }

    /** Clears the fallen registry — called when the server stops. */
    public static void forgetAll() {
        KNOWN.clear();
    }

    /** Whether the player has fallen from this class (and not yet been restored). */
    public static boolean is(Player player, String classId) {
        return CharacterEvents.of(player).fallenFrom(classId);
    }

    /** The classes this player has fallen from. */
    public static Set<String> classes(Player player) {
        return CharacterEvents.of(player).fallen().keySet();
    }

    /**
     * Marks {@code classId} as fallen for {@code reasonKey} and ends any running smite. Does nothing
     * if the character does not record a new fall.
     */
    public static void fall(ServerPlayer player, String classId, String reasonKey) {
        // When the character records no new fall, as on a repeat fall from the same class, nothing
        // below runs: no registry entry, no ended smite, no message or sound.
        if (!CharacterEvents.of(player).fall(classId, reasonKey)) {
            return;
        }
        // The player is registered before anything else so that find can resolve them even after
        // they leave the level.
        KNOWN.put(player.m_20148_(), player);
        Smite.end(player);
        CharacterEvents.mirror(player);
        player.m_213846_(Component.m_237110_("pathcraft.fallen.fell",
                new Object[]{Component.m_237115_(reasonKey)}));
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12556_,
                SoundSource.PLAYERS, 0.4f, 1.6f);
    }

    /**
     * Lifts the fall from {@code classId}. Once no fallen classes remain, the player leaves the
     * fallen registry.
     *
     * @return whether there was a fall to lift
     */
    public static boolean restore(ServerPlayer player, String classId) {
        if (!CharacterEvents.of(player).rise(classId)) {
            return false;
        }
        // One remaining fallen class keeps the player registered; only lifting the last fall
        // removes them.
        if (CharacterEvents.of(player).fallen().isEmpty()) {
            KNOWN.remove(player.m_20148_());
        }
        CharacterEvents.mirror(player);
        player.m_213846_(Component.m_237115_("pathcraft.fallen.restored"));
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11739_,
                SoundSource.PLAYERS, 0.8f, 1.2f);
        return true;
    }

    private Fallen() {
    }
}
