package co.elberio.PathCraft.world;

import co.elberio.PathCraft.compat.levelledworld.LevelledWorldCompat;
import co.elberio.PathCraft.config.PathCraftConfig;
import co.elberio.PathCraft.rules.LootLevel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.OptionalInt;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Lock state of loot containers, kept in their persistent data. A container's lock is decided the
 * first time it is looked at ({@link #closed}); a locked container's loot table is held in the lock
 * tag, leaving the container empty, until it is opened ({@link #open}) or released ({@link #release}).
 */
public final class Locks {

    /**
     * Key in persistent data. Its presence means the lock was decided, even with DC 0.
     */
    static final String KEY = "pathcraft_lock";
    private static final String DC = "dc";
    private static final String OPEN = "open";
    private static final String TABLE = "table";
    private static final String SEED = "seed";

    private Locks() {
    }

    /** A locked container's position and lock DC. */
    public record Mark(BlockPos pos, int dc) {
    }

    private static RandomizableContainerBlockEntity chestAt(final ServerLevel level, final BlockPos pos) {
        return level.m_7702_(pos) instanceof RandomizableContainerBlockEntity chest ? chest : null;
    }

    private static String tableOf(final RandomizableContainerBlockEntity chest) {
        final CompoundTag tag = chest.m_187482_();
        // Type 8 is an NBT string. A missing or non-string LootTable gives null.
        return tag.m_128425_("LootTable", 8) ? tag.m_128461_("LootTable") : null;
    }

    private static CompoundTag kept(final RandomizableContainerBlockEntity chest) {
        final CompoundTag lock = chest.getPersistentData().m_128469_(KEY);
        // The lock tag is returned only while it still holds a table.
        return lock.m_128425_(TABLE, 8) ? lock : null;
    }

    /** Whether the container here has a lock DC above zero. */
    public static boolean lockedAt(final ServerLevel level, final BlockPos pos) {
        final RandomizableContainerBlockEntity chest = chestAt(level, pos);
        // Makes no decision and ignores the open flag, so an opened container still counts here.
        return chest != null && chest.getPersistentData().m_128469_(KEY).m_128451_(DC) > 0;
    }

    /**
     * The lock DC if the container here is locked and not yet opened. An undecided container with a
     * loot table gets its lock decided now; with locked containers disabled, any held loot is released.
     */
    public static OptionalInt closed(final ServerLevel level, final BlockPos pos, final RandomSource random) {
        final RandomizableContainerBlockEntity chest = chestAt(level, pos);
        if (chest == null) return OptionalInt.empty();
        // With locks disabled, held tables go back so their loot is not lost, and nothing counts
        // as closed.
        if (!PathCraftConfig.LOCKED_CONTAINERS.get()) {
            release(chest);
            return OptionalInt.empty();
        }
        final CompoundTag data = chest.getPersistentData();
        // Type 10 is a compound. No lock tag means undecided. Containers without a loot table stay
        // undecided and are checked again next time.
        if (!data.m_128425_(KEY, 10)) {
            final String table = tableOf(chest);
            if (table == null) return OptionalInt.empty();
            decide(level, pos, chest, table, random);
        }
        final CompoundTag lock = data.m_128469_(KEY);
        // Decided as unlocked (DC 0), or already opened.
        if (lock.m_128451_(DC) <= 0 || lock.m_128471_(OPEN)) return OptionalInt.empty();
        // Hold the loot table again if the container has one while still locked.
        if (kept(chest) == null) {
            // A locked container with no table, held or own, counts as not closed.
            if (tableOf(chest) == null) return OptionalInt.empty();
            hold(chest);
        }
        return OptionalInt.of(lock.m_128451_(DC));
    }

    /** Locked containers in loaded chunks within the radius, nearest first, at most {@code max}. */
    public static List<Mark> near(final ServerLevel level, final BlockPos centre, final int radius,
                                  final int max, final RandomSource random) {
        final List<Mark> found = new ArrayList<>();
        if (!PathCraftConfig.LOCKED_CONTAINERS.get()) return found;
        // Shifting right by 4 turns block coordinates into 16-block chunk coordinates: radius 20
        // around x = 0 covers chunks -2 to 1.
        for (int cx = (centre.m_123341_() - radius) >> 4; cx <= (centre.m_123341_() + radius) >> 4; cx++) {
            for (int cz = (centre.m_123343_() - radius) >> 4; cz <= (centre.m_123343_() + radius) >> 4; cz++) {
                // Only loaded chunks are visited; the others give null and are skipped.
                final LevelChunk chunk = level.m_7726_().m_7131_(cx, cz);
                if (chunk == null) continue;
                // The loop reads a copy of the chunk's block entities.
                for (final BlockEntity entity : new ArrayList<>(chunk.m_62954_().values())) {
                    if (!(entity instanceof RandomizableContainerBlockEntity chest)) continue;
                    // Squared distance is compared with radius squared. The double cast keeps
                    // radius * radius from overflowing int.
                    if (chest.m_58899_().m_123331_(centre) > (double) radius * radius) continue;
                    final CompoundTag lock = chest.getPersistentData().m_128469_(KEY);
                    // Containers already decided as unlocked or opened are skipped. Undecided ones
                    // go through closed and may be decided now.
                    if (chest.getPersistentData().m_128425_(KEY, 10)
                            && (lock.m_128451_(DC) <= 0 || lock.m_128471_(OPEN))) continue;
                    final OptionalInt dc = closed(level, chest.m_58899_(), random);
                    if (dc.isPresent()) found.add(new Mark(chest.m_58899_().m_7949_(), dc.getAsInt()));
                }
            }
        }
        // Equal distances are ordered by packed position, so the order is stable between calls.
        found.sort(Comparator.comparingDouble((Mark m) -> m.pos().m_123331_(centre))
                .thenComparingLong(m -> m.pos().m_121878_()));
        // Copies the first max entries; max 0 gives an empty list.
        return found.size() > max ? new ArrayList<>(found.subList(0, max)) : found;
    }

    private static void decide(final ServerLevel level, final BlockPos pos,
                               final RandomizableContainerBlockEntity chest, final String table,
                               final RandomSource random) {
        // Only structure loot outside villages can be locked.
        final OptionalInt cr = LootLevel.structureCr(table);
        int dc = 0;
        // The roll is in [0, 1), so a chance of 0 never locks and 1 always does.
        if (cr.isPresent() && !LootLevel.village(table) && random.m_188500_() < PathCraftConfig.LOCKED_CHANCE.get()) {
            // The area's level sets the DC, with the structure CR as the fallback.
            dc = LootLevel.lockDc(LevelledWorldCompat.areaLevelOr(level, pos, cr.getAsInt()));
        }
        final CompoundTag lock = new CompoundTag();
        lock.m_128405_(DC, dc);
        chest.getPersistentData().m_128365_(KEY, lock);
        // DC 0 is still stored so this container is never decided again.
        if (dc > 0) hold(chest);
        chest.m_6596_();
    }

    /** Moves the container's loot table and seed into the lock tag. */
    private static void hold(final RandomizableContainerBlockEntity chest) {
        final CompoundTag saved = chest.m_187482_();
        // Nothing to hold once the table has been unpacked.
        if (!saved.m_128425_("LootTable", 8)) return;
        final CompoundTag lock = chest.getPersistentData().m_128469_(KEY);
        lock.m_128359_(TABLE, saved.m_128461_("LootTable"));
        lock.m_128356_(SEED, saved.m_128454_("LootTableSeed"));
        // Clearing the table leaves the container empty until it is released.
        chest.m_59626_(null, 0L);
        chest.m_6596_();
    }

    /** Give the container its held loot table back, if any. */
    public static void release(final RandomizableContainerBlockEntity chest) {
        final CompoundTag lock = kept(chest);
        if (lock != null) {
            // An unparsable table gives null. The table and seed are removed either way, so that
            // value is not tried again.
            final ResourceLocation table = ResourceLocation.m_135820_(lock.m_128461_(TABLE));
            final long seed = lock.m_128454_(SEED);
            lock.m_128473_(TABLE);
            lock.m_128473_(SEED);
            if (table != null) chest.m_59626_(table, seed);
            chest.m_6596_();
        }
    }

    public static void release(final ServerLevel level, final BlockPos pos) {
        final RandomizableContainerBlockEntity chest = chestAt(level, pos);
        if (chest != null) release(chest);
    }

    /** Set a new lock DC: give any held table back, then hold it again if the DC is above zero. */
    public static void lock(final ServerLevel level, final BlockPos pos, final int dc) {
        final RandomizableContainerBlockEntity chest = chestAt(level, pos);
        if (chest == null) return;
        // The held table goes back before the tag is replaced, since the new tag would drop it.
        release(chest);
        final CompoundTag lock = new CompoundTag();
        lock.m_128405_(DC, dc);
        chest.getPersistentData().m_128365_(KEY, lock);
        if (dc > 0) hold(chest);
        chest.m_6596_();
    }

    /** Give the held loot table back and mark the lock open. */
    public static void open(final ServerLevel level, final BlockPos pos) {
        final RandomizableContainerBlockEntity chest = chestAt(level, pos);
        // Undecided containers are left alone.
        if (chest == null || !chest.getPersistentData().m_128425_(KEY, 10)) return;
        release(chest);
        // The DC stays. Only the open flag stops closed from reporting it.
        chest.getPersistentData().m_128469_(KEY).m_128379_(OPEN, true);
        chest.m_6596_();
    }
}
