package co.elberio.PathCraft.spell;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Temporary blocks: a {@link BlockState} swapped in for a duration, then
 * restored, persisted with the level.
 *
 * <p>Anything still sitting in the block's cell when it is restored to a solid
 * block is shoved to the nearest free space ring by ring — preferring to stay
 * level, then alternately up and down — so a character standing in the way is
 * not left stuck inside it.
 *
 * <p>A player breaking a temp block destroys it without drops.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class TempBlocks extends SavedData {
    private static final String NAME = "pathcraft_temp_blocks";

    /**
     * until is an absolute game time in ticks.
     */
    private record Entry(BlockPos pos, BlockState original, BlockState placed, long until) {}

    private final List<Entry> entries = new ArrayList<>();

    public static TempBlocks of(ServerLevel level) {
        return level.m_8895_().m_164861_(TempBlocks::load, TempBlocks::new, NAME);
    }

    /** Swaps {@code pos} to {@code replacement} for {@code ticks}, remembering
     *  whatever was there — a re-placement keeps the first original, so a recast
     *  never snapshots its own temp block as terrain. */
    public static void place(ServerLevel level, BlockPos pos, BlockState replacement, long ticks) {
        TempBlocks data = of(level);
        long until = level.m_46467_() + ticks;
        BlockState original = level.m_8055_(pos);
        for (int i = 0; i < data.entries.size(); i++) {
            Entry e = data.entries.get(i);
            if (e.pos().equals(pos)) {
                // A recast keeps the first original and only extends the expiry, never shortening
                // it.
                original = e.original();
                data.entries.set(i, new Entry(pos.m_7949_(), original, replacement, Math.max(until, e.until())));
                level.m_46597_(pos, replacement);
                data.m_77762_();
                return;
            }
        }
        data.entries.add(new Entry(pos.m_7949_(), original, replacement, until));
        level.m_46597_(pos, replacement);
        data.m_77762_();
    }

    /** Live temp blocks in {@code level}. */
    public static int count(ServerLevel level) {
        return of(level).entries.size();
    }

    /** Live temp blocks. */
    public int size() {
        return entries.size();
    }

    /** Restores every expired entry still in place, and unsticks entities from
     *  the restored blocks. Entries in unloaded chunks wait until loaded. */
    public static void restoreDue(ServerLevel level, long now) {
        TempBlocks data = of(level);
        if (data.entries.isEmpty()) return;
        List<Entry> keep = new ArrayList<>();
        List<BlockPos> restored = new ArrayList<>();
        for (Entry e : data.entries) {
            if (e.until() > now) { keep.add(e); continue; }
            // Both unexpired and unloaded entries stay; every other expired entry is dropped,
            // whether or not it was restored.
            if (!level.m_46805_(e.pos())) { keep.add(e); continue; } // not loaded: try again later
            // only restore while the placed block is still there
            if (level.m_8055_(e.pos()).m_60713_(e.placed().m_60734_())) {
                level.m_46597_(e.pos(), e.original());
                restored.add(e.pos());
            }
        }
        // Marks the data dirty only when the list actually shrank.
        if (keep.size() != data.entries.size()) {
            data.entries.clear();
            data.entries.addAll(keep);
            data.m_77762_();
        }
        // Pushing happens after all restores, and only where the restored block has a collision
        // shape, so each search sees every restored block.
        for (BlockPos pos : restored) {
            if (!level.m_8055_(pos).m_60812_(level, pos).m_83281_()) pushOut(level, pos);
        }
    }

    /** Moves every non-spectator, non-projectile entity in the restored block's
     *  cell to the nearest free space: ring by ring outward, trying the same
     *  height first, then alternately up and down. */
    private static void pushOut(ServerLevel level, BlockPos pos) {
        // Grown by 0.01 to catch entities that merely touch the cell.
        for (Entity entity : level.m_6249_((Entity) null, new AABB(pos).m_82406_(0.01),
                e -> !e.m_5833_() && !(e instanceof Projectile))) {
            AABB box = entity.m_20191_();
            outer:
            for (int r = 1; r <= 8; r++) {
                for (int dy : new int[] {0, 1, -1, 2, -2, 3, -3}) {
                    for (int dx = -r; dx <= r; dx++) {
                        for (int dz = -r; dz <= r; dz++) {
                            if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue; // ring edge only
                            // Whole-block offsets keep the entity's position within the block; the
                            // first collision-free box wins.
                            if (level.m_45756_(entity, box.m_82386_(dx, dy, dz))) {
                                entity.m_6021_(entity.m_20185_() + dx, entity.m_20186_() + dy, entity.m_20189_() + dz);
                                break outer;
                            }
                        }
                    }
                }
            }
            // nowhere within reach: leave it where it is
        }
    }

    /** A player breaking a placed temp block destroys it without drops. */
    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level) || level.m_5776_()) return;
        TempBlocks data = of(level);
        BlockState state = level.m_8055_(event.getPos());
        for (Entry e : data.entries) {
            // Only a cell that still holds the placed block type, and is not air, is treated as a
            // temp block.
            if (!e.pos().equals(event.getPos()) || !state.m_60713_(e.placed().m_60734_()) || state.m_60795_()) continue;
            event.setCanceled(true);
            // Cancelling stops the normal break and its drops; the block is destroyed without
            // drops, credited to the breaking player.
            level.m_46953_(event.getPos(), false, event.getPlayer());
            return; // the entry expires later without restoring, as the placed block is gone
        }
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase == TickEvent.Phase.END && event.level instanceof ServerLevel level) {
            // check for expired blocks once a second
            if (level.m_46467_() % 20 == 0) restoreDue(level, level.m_46467_());
        }
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Entry e : entries) {
            CompoundTag one = new CompoundTag();
            one.m_128365_("pos", NbtUtils.m_129224_(e.pos()));
            one.m_128365_("original", NbtUtils.m_129202_(e.original()));
            one.m_128365_("placed", NbtUtils.m_129202_(e.placed()));
            one.m_128356_("until", e.until());
            list.add(one);
        }
        tag.m_128365_("blocks", list);
        return tag;
    }

    public static TempBlocks load(CompoundTag tag) {
        TempBlocks data = new TempBlocks();
        // Type 10 is the compound tag id; a missing or differently typed "blocks" list loads as
        // empty.
        for (Tag t : tag.m_128437_("blocks", 10)) {
            CompoundTag one = (CompoundTag) t;
            HolderLookup.RegistryLookup<Block> blocks = BuiltInRegistries.f_256975_.m_255303_();
            data.entries.add(new Entry(NbtUtils.m_129239_(one.m_128469_("pos")),
                    NbtUtils.m_247651_(blocks, one.m_128469_("original")),
                    NbtUtils.m_247651_(blocks, one.m_128469_("placed")),
                    one.m_128454_("until")));
        }
        return data;
    }
}
