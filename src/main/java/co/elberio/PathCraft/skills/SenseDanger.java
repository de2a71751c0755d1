/*
 * Works out a danger reading for each server player holding the sense_danger feature. A positive
 * levelled-area value takes precedence over the highest catalogued structure CR at the player's
 * position. A per-player tick handler refreshes the reading every 20 ticks. A packet goes to the
 * client only when the new reading differs from the last one sent. SENT holds that last reading
 * and is cleared on logout.
 */
package co.elberio.PathCraft.skills;

import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.compat.levelledworld.LevelledWorldCompat;
import co.elberio.PathCraft.network.PathCraftNetwork;
import co.elberio.PathCraft.network.SyncDangerPacket;
import co.elberio.PathCraft.rules.LootLevel;

import java.util.HashMap;
import java.util.Map;
import java.util.OptionalInt;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Sense Danger: reads whether the player stands in a levelled area or inside a structure
 * with a catalogued CR. The server works out the reading every 20 ticks and pushes
 * changes only to the client.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class SenseDanger {

    /** Reading kinds sent to the client. */
    public static final int NONE = 0;
    /**
     * These kind codes travel to the client as plain ints inside SyncDangerPacket.
     */
    public static final int AREA = 1;
    public static final int STRUCTURE = 2;

    /**
     * Record equality on kind and level lets update detect a change. NONE_AT_ALL is the shared
     * empty reading.
     */
    public record Reading(int kind, int level) {
        static final Reading NONE_AT_ALL = new Reading(NONE, 0);
    }

    /**
     * Holds only non-NONE readings. A missing entry counts as NONE, so a player whose first
     * reading is NONE is never sent a packet.
     */
    private static final Map<UUID, Reading> SENT = new HashMap<>();

    public static boolean has(ServerPlayer player) {
        return CharacterService.compiled(player).featuresOfType("pathcraft:sense_danger")
                .findAny().isPresent();
    }

    /** The current reading at the player's position (server-side, for the tick sweep). */
    public static Reading reading(ServerPlayer player) {
        if (!has(player)) {
            return Reading.NONE_AT_ALL;
        }
        ServerLevel level = player.m_284548_();
        BlockPos pos = player.m_20183_();
        // An area value of 0 means no area. Any positive area is returned even when the player
        // also stands inside a structure.
        int area = LevelledWorldCompat.areaLevelOr(level, pos, 0);
        if (area > 0) {
            return new Reading(AREA, area);
        }
        OptionalInt cr = structureCr(level, pos);
        return cr.isPresent() ? new Reading(STRUCTURE, cr.getAsInt()) : Reading.NONE_AT_ALL;
    }

    /** Highest CR-catalogued structure the position sits inside, if any. */
    static OptionalInt structureCr(ServerLevel level, BlockPos pos) {
        Registry<Structure> registry = level.m_9598_().m_175515_(Registries.f_256944_);
        int best = 0;
        // Only structures with a registry key that also pass the per-structure check at pos are
        // counted. Unlisted structures add 0. Example: CRs 3 and 5 give 5.
        for (Structure structure : level.m_215010_().m_220522_(pos).keySet()) {
            ResourceLocation key = registry.m_7981_(structure);
            if (key != null && level.m_215010_().m_220524_(pos, structure).m_73603_()) {
                best = Math.max(best, LootLevel.structureCrOf(key.toString()).orElse(0));
            }
        }
        return best > 0 ? OptionalInt.of(best) : OptionalInt.empty();
    }

    /** Send the reading when it changes and remember what was sent in {@link #SENT}. */
    public static Reading update(ServerPlayer player) {
        Reading now = reading(player);
        Reading before = SENT.getOrDefault(player.m_20148_(), Reading.NONE_AT_ALL);
        // Example: going from STRUCTURE 5 to NONE removes the entry and still sends (0, 0), so the
        // client drops the old reading.
        if (!now.equals(before)) {
            if (now.kind() == NONE) {
                SENT.remove(player.m_20148_());
            } else {
                SENT.put(player.m_20148_(), now);
            }
            PathCraftNetwork.sendDanger(player, new SyncDangerPacket(now.kind(), now.level()));
        }
        return now;
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // Runs on ticks 7, 27, 47 and so on of the player's tick count, so the reading is
        // refreshed at most once a second.
        if (event.player instanceof ServerPlayer player && player.f_19797_ % 20 == 7) {
            update(player);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Clearing the entry means the first non-NONE reading after a new login is sent again.
        SENT.remove(event.getEntity().m_20148_());
    }

    private SenseDanger() {
    }
}
