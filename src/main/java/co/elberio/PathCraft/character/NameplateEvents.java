/*
 * Keeps each player's nameplate data (level and primary class) current on clients. A per-player
 * tick hook rebuilds the plate with of, compares it with the copy stored in SENT and broadcasts
 * only on change, while a start-tracking hook sends the target's plate straight to the new
 * watcher. Logout clears SENT.
 */
package co.elberio.PathCraft.character;

import co.elberio.PathCraft.network.PathCraftNetwork;
import co.elberio.PathCraft.network.SyncNameplatePacket;
import co.elberio.PathCraft.party.PartyEvents;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Keeps a player's character summary in step with everyone watching them: checked about once a
 * second and re-synced when it changed, and sent to anyone just starting to track them.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class NameplateEvents {

    /** The level + primary class a nameplate shows; (0, "") means no title. */
    public record Plate(int level, String classId) {
    }

    /**
     * Last plate broadcast per player UUID; a missing entry counts as the untitled plate (0, "").
     */
    private static final Map<UUID, Plate> SENT = new ConcurrentHashMap<>();

    public static Plate of(ServerPlayer player) {
        PlayerCharacter character = CharacterEvents.of(player);
        return character.hasSheet()
                ? new Plate(character.characterLevel(), PartyEvents.primaryClass(character.sheet()))
                : new Plate(0, "");
    }

    @SubscribeEvent
    public static void onTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (!(event.player instanceof ServerPlayer player) || player.f_19797_ % 20 != 7) {
            return;
        }
        Plate now = of(player);
        // put both stores the new plate and returns the previous one, so comparing and recording
        // take one map call.
        Plate before = SENT.put(player.m_20148_(), now);
        // A player with no sheet and no prior entry compares (0, "") with (0, "") and sends
        // nothing; a change such as (3, "x") to (4, "x") is sent.
        if (!now.equals(before == null ? new Plate(0, "") : before)) {
            PathCraftNetwork.sendNameplate(player,
                    new SyncNameplatePacket(player.m_19879_(), now.level(), now.classId()));
        }
    }

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (event.getTarget() instanceof ServerPlayer target
                && event.getEntity() instanceof ServerPlayer client) {
            Plate plate = of(target);
            // An untitled target needs no packet, since (0, "") already means no title.
            if (plate.level() > 0) {
                PathCraftNetwork.sendNameplateTo(client, new SyncNameplatePacket(target.m_19879_(), plate.level(), plate.classId()));
            }
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Without this removal, a player who logs back in with an unchanged plate would never be
        // re-sent.
        SENT.remove(event.getEntity().m_20148_());
    }

    private NameplateEvents() {
    }
}
