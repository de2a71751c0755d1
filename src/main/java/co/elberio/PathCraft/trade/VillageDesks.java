package co.elberio.PathCraft.trade;

import co.elberio.PathCraft.config.PathCraftConfig;
import co.elberio.PathCraft.rules.DeskSpot;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.StructureTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.entity.BellBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Stamps a {@link PathCraftTrades#DESK_BLOCK} beside each village bell, once per bell.
 *  Loaded chunks are queued and searched for bells a few per server tick; the bells that
 *  have been stamped are saved per level. */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class VillageDesks extends SavedData {

    /**
     * Key of the saved stamped bells. Renaming it loses the record, and every bell would be
     * stamped again.
     */
    private static final String NAME = "pathcraft_village_desks";

    /** A loaded chunk awaiting the tick budget. */
    private record ChunkKey(ServerLevel level, long chunk) {}

    /**
     * Insertion-ordered and free of duplicates, so a chunk reloaded while still queued is searched
     * once, oldest first. Shared by all levels.
     */
    private static final Set<ChunkKey> PENDING = new LinkedHashSet<>();

    /** Chunks examined per server tick. */
    private static final int CHUNKS_PER_TICK = 4;

    /** Past this, newly loaded chunks are not queued. */
    private static final int MAX_PENDING = 4096;

    /** Bell positions already stamped, as packed longs. */
    private final Set<Long> done = new HashSet<>();

    /**
     * One instance per level, created empty when nothing has been saved.
     */
    public static VillageDesks of(final ServerLevel level) {
        return level.m_8895_().m_164861_(
                VillageDesks::load, VillageDesks::new, NAME);
    }

    private static VillageDesks load(final CompoundTag tag) {
        final VillageDesks data = new VillageDesks();
        // Entries are packed bell positions, the same packing stamp and forget use.
        for (final long pos : tag.m_128467_("bells")) data.done.add(pos);
        return data;
    }

    @Override
    public CompoundTag m_7176_(final CompoundTag tag) {
        // Stored as one long array under "bells", the key load reads.
        tag.m_128365_("bells", new LongArrayTag(done.stream().mapToLong(Long::longValue).toArray()));
        return tag;
    }

    /** How many bells have been stamped. */
    public int size() {
        return done.size();
    }

    /** Scores a desk cell: 0 if unusable, 1 if usable, 2 if it also stands against a sturdy
     *  side. The cell must be loaded, air with air above, open to the sky when
     *  {@code requireSky}, and on a sturdy top face that is not the excluded block. */
    static int score(final ServerLevel level, final BlockPos pos, final boolean requireSky) {
        // Loading is checked first, so the reads below never reach an unloaded position.
        if (!level.m_46749_(pos)
                || !level.m_8055_(pos).m_60795_()
                || !level.m_8055_(pos.m_7494_()).m_60795_()
                || (requireSky && pos.m_123342_() < level.m_6924_(
                        Heightmap.Types.MOTION_BLOCKING, pos.m_123341_(), pos.m_123343_()))) {
            return 0;
        }
        final BlockPos below = pos.m_7495_();
        if (!level.m_8055_(below).m_60783_(level, below, Direction.UP)
                || level.m_8055_(below).m_60713_(Blocks.f_49990_)) return 0;

        // A door or fence gate beside the cell rules it out.
        boolean leansOnSomething = false;
        // A door or gate on any side scores 0, even if another side was sturdy.
        for (Direction side : Direction.Plane.HORIZONTAL) {
            final BlockState leaning = level.m_8055_(pos.m_121945_(side));
            if (leaning.m_60734_() instanceof DoorBlock
                    || leaning.m_60734_() instanceof FenceGateBlock) return 0;
            // The neighbour's own face toward the cell must be sturdy.
            leansOnSomething |= !leaning.m_60795_()
                    && leaning.m_60783_(level, pos.m_121945_(side), side.m_122424_());
        }
        return leansOnSomething ? 2 : 1;
    }

    /** Stamps a desk next to {@code bell} if it belongs to a village and has none yet,
     *  returning where the desk stands, or null. */
    public static BlockPos stamp(final ServerLevel level, final BlockPos bell, final boolean inAVillage) {
        return stamp(level, bell, inAVillage, true);
    }

    public static BlockPos stamp(final ServerLevel level, final BlockPos bell, final boolean inAVillage, final boolean requireSky) {
        final VillageDesks data = of(level);
        // Already stamped bells return before any scoring, so each bell gets at most one desk
        // until it is forgotten.
        if (!inAVillage || data.done.contains(bell.m_121878_())) return null;

        final DeskSpot.Spot spot = DeskSpot.choose(
                bell.m_123341_(), bell.m_123342_(), bell.m_123343_(),
                s -> score(level, new BlockPos(s.x(), s.y(), s.z()), requireSky));
        // No usable cell: the bell stays unrecorded and is retried the next time its chunk is
        // searched.
        if (spot == null) return null;
        final BlockPos where = new BlockPos(spot.x(), spot.y(), spot.z());

        // 3: update neighbours and send the change to clients.
        level.m_7731_(where, PathCraftTrades.DESK_BLOCK.get().m_49966_(), 3);
        // Recorded only after a desk has been placed.
        data.done.add(bell.m_121878_());
        data.m_77762_();
        return where;
    }

    /** Forgets a bell, so a desk may be stamped for it again. */
    public static void forget(final ServerLevel level, final BlockPos bell) {
        final VillageDesks data = of(level);
        // Saved state changes only if the bell was actually recorded.
        if (data.done.remove(bell.m_121878_())) data.m_77762_();
    }

    private static boolean inVillage(final ServerLevel level, final BlockPos where) {
        return level.m_215010_().m_220491_(where, StructureTags.f_215889_).m_73603_();
    }

    /** Queues each loaded chunk for the tick handler to search for bells. */
    @SubscribeEvent
    public static void onChunkLoad(final ChunkEvent.Load event) {
        // Client levels are ignored. Once 4096 chunks are queued, new loads are dropped, not
        // deferred, and their bells wait for a later load.
        if (event.getLevel() instanceof ServerLevel level && PENDING.size() < MAX_PENDING) {
            PENDING.add(new ChunkKey(level, event.getChunk().m_7697_().m_45588_()));
        }
    }

    @SubscribeEvent
    public static void onServerTick(final TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || PENDING.isEmpty()) return;
        final List<ChunkKey> batch = new ArrayList<>(CHUNKS_PER_TICK);
        final Iterator<ChunkKey> it = PENDING.iterator();
        // At most 4 chunks per tick, so a full queue of 4096 drains in 1024 ticks.
        while (batch.size() < CHUNKS_PER_TICK && it.hasNext()) {
            batch.add(it.next());
            it.remove();
        }
        // Checked after the batch is taken, so a disabled config still drains the queue.
        if (!PathCraftConfig.VILLAGE_DESKS.get()) return;
        for (final ChunkKey key : batch) {
            final LevelChunk chunk = key.level().m_7726_().m_7131_(
                    new ChunkPos(key.chunk()).f_45578_, new ChunkPos(key.chunk()).f_45579_);
            if (chunk == null) continue; // No longer loaded.
            // A copy is iterated so the placement below cannot disturb the chunk's own map.
            for (final BlockEntity entity : new ArrayList<>(chunk.m_62954_().values())) {
                if (entity instanceof BellBlockEntity) {
                    stamp(key.level(), entity.m_58899_(), inVillage(key.level(), entity.m_58899_()));
                }
            }
        }
    }

    @SubscribeEvent
    public static void onServerStopped(final ServerStoppedEvent event) {
        // Drops queued keys that still hold levels of the stopped server.
        PENDING.clear();
    }
}
