package co.elberio.PathCraft.skills;

import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.rules.Bearing;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Passive: sense nearby mob spawners.
 *
 * <p>Every {@link #PERIOD} ticks a player with the sense_spawners feature
 * gets a short particle trail toward the nearest spawner in range, and one
 * message with the distance and bearing of the first spawner they have not
 * been told about yet.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class SenseSpawners {

    /**
     * Id of the feature that grants this sense; radius() reads its "radius" value from the
     * compiled character.
     */
    public static final String FEATURE = "pathcraft:sense_spawners";

    /** Ticks between sweeps (2 s). */
    public static final int PERIOD = 40;

    /** The widest radius among the player's sense_spawners features, 0 if
     *  they have none. */
    public static int radius(ServerPlayer player) {
        // Several features may grant the sense; the widest wins, and one without "radius" counts
        // as 24. No feature gives 0, which makes pulse() do nothing.
        return CharacterService.compiled(player).featuresOfType(FEATURE)
                .mapToInt(f -> f.integer("radius", 24))
                .max().orElse(0);
    }

    /** Most spawners a scan returns. */
    private static final int MAX_FOUND = 8;

    /** Particles in the trail toward the nearest spawner. */
    private static final int TRAIL = 6;

    /** Spawner positions within {@code radius} of {@code centre}, nearest
     *  first. Only loaded chunks are scanned, and at most {@link #MAX_FOUND}
     *  positions are returned. */
    public static List<BlockPos> spawnersNear(ServerLevel level, BlockPos centre, int radius) {
        List<BlockPos> found = new ArrayList<>();
        // The shift floors to chunk coordinates for negatives too: x = -1 gives -1 >> 4 = -1, so
        // the block lands in chunk -1, not 0.
        int minChunkX = (centre.m_123341_() - radius) >> 4;
        int maxChunkX = (centre.m_123341_() + radius) >> 4;
        int minChunkZ = (centre.m_123343_() - radius) >> 4;
        int maxChunkZ = (centre.m_123343_() + radius) >> 4;

        for (int cx = minChunkX; cx <= maxChunkX; cx++) {
            for (int cz = minChunkZ; cz <= maxChunkZ; cz++) {
                LevelChunk chunk = level.m_7726_().m_7131_(cx, cz);
                if (chunk == null) continue; // only sense what's loaded
                // Iterates a copy of the chunk's block entities, so the map can change during the
                // scan without breaking the loop.
                for (BlockEntity be : new ArrayList<>(chunk.m_62954_().values())) {
                    if (be instanceof SpawnerBlockEntity
                            && be.m_58899_().m_123331_(centre) <= (double) radius * radius) {
                        found.add(be.m_58899_().m_7949_());
                    }
                }
            }
        }
        // Sorted by the same squared distance as the filter, so index 0 is the nearest.
        found.sort(Comparator.comparingDouble(p -> p.m_123331_(centre)));
        // With more than MAX_FOUND hits this returns a view of the first eight; otherwise the
        // whole list.
        return found.size() > MAX_FOUND ? found.subList(0, MAX_FOUND) : found;
    }

    /** A bearing for the message: compass direction, then the vertical
     *  direction. */
    public static String where(BlockPos from, BlockPos spawner) {
        String compass = Bearing.compass(spawner.m_123341_() - from.m_123341_(),
                spawner.m_123343_() - from.m_123343_());
        String vertical = Bearing.vertical(spawner.m_123342_() - from.m_123342_());
        // When the compass reads "here", only the vertical part is shown. The comma appears only
        // when both parts are non-empty.
        return (compass.equals("here") ? "" : "to the " + compass)
                + (compass.equals("here") || vertical.isEmpty() ? "" : ", ") + vertical;
    }

    /**
     * One sweep: a particle trail toward the nearest spawner, and a message
     * about the first spawner in range not yet reported to this player.
     * Returns the nearest spawner, or null when none is in range.
     */
    public static BlockPos pulse(ServerPlayer player) {
        int radius = radius(player);
        if (radius <= 0) return null;
        ServerLevel level = player.m_284548_();
        List<BlockPos> found = spawnersNear(level, player.m_20183_(), radius);
        if (found.isEmpty()) return null;

        BlockPos nearest = found.get(0);
        // Trail of particles from chest height toward the nearest spawner,
        // sent only to this player.
        Vec3 from = player.m_20182_().m_82520_(0.0, player.m_20206_() * 0.6, 0.0);
        Vec3 way = Vec3.m_82512_(nearest).m_82546_(from);
        // The length check keeps normalising away from a near-zero vector; both conditions must
        // hold for any trail.
        if (way.m_82556_() > 0.0001 && player.f_8906_ != null) {
            Vec3 step = way.m_82541_();
            for (int i = 1; i <= TRAIL; i++) {
                // Particles sit 1.7, 2.4, … 5.2 blocks along the direction for i = 1 … 6.
                Vec3 at = from.m_82549_(step.m_82490_(1.0 + i * 0.7));
                level.m_8624_(player, ParticleTypes.f_123745_, true, at.f_82479_, at.f_82480_, at.f_82481_, 1,
                        0.0, 0.0, 0.0, 0.0);
            }
        }

        // Walks nearest first and reports at most one new spawner per sweep. Already-reported
        // spawners are skipped, and the break stops after the first report.
        for (BlockPos spawner : found) {
            Set<Long> told = TOLD.computeIfAbsent(player.m_20148_(), k -> new HashSet<>());
            // Spawners are keyed by their packed position. add returns false for one already told,
            // so the message is never repeated until the set is cleared.
            if (told.add(spawner.m_121878_())) {
                player.m_5661_(Component.m_237110_("pathcraft.sense.spawner",
                        (int) Math.round(Math.sqrt(spawner.m_123331_(player.m_20183_()))),
                        where(player.m_20183_(), spawner)), true);
                break;
            }
        }
        return nearest;
    }

    /**
     * Per-player set of reported spawner positions, dropped on logout or by forget().
     */
    private static final Map<UUID, Set<Long>> TOLD = new HashMap<>();

    @SubscribeEvent
    public static void onTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase of server-side players sweeps.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        // Sweeps when the player's own tick counter is a multiple of PERIOD, so players are not
        // all swept on the same tick.
        if (player.f_19797_ % PERIOD != 0) return;

        pulse(player);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Dropping the set means a player who logs back in is told about the same spawners again.
        TOLD.remove(event.getEntity().m_20148_());
    }

    /** Forget which spawners this player has already been told about. */
    public static void forget(ServerPlayer player) {
        TOLD.remove(player.m_20148_());
    }

    private SenseSpawners() {}
}
