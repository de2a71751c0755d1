/*
 * Persistent world data for the astral plane, stored in the main level's data storage under one
 * name. Each key, a sign name, maps to an Entry holding its grid cell, lease end, grace-period
 * end, return point and linked portals. Cells come first from a free list, then from a growing
 * counter, and are laid out on a 512-wide grid with a 64-block spacing. Every mutator marks the
 * data dirty, and m_7176_ and load round-trip every field.
 */
package co.elberio.PathCraft.astral;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class AstralPlane extends SavedData {
    private static final String NAME = "pathcraft_astral_plane";

    /**
     * CELL is the spacing between origins. FIRST offsets the grid from zero on both axes, and
     * PER_ROW cells fill one row along x before z advances.
     */
    public static final int CELL = 64;
    private static final int FIRST = 1024;
    private static final int PER_ROW = 512;

    public static final long FOREVER = Long.MAX_VALUE;

    public static final int FLOOR = 64;

    public record PortalRef(String dimension, UUID id, int chunkX, int chunkZ) {
    }

    /**
     * cell is -1 for entries made by track. closeAt of 0 means the grace period has not begun, and
     * backDimension stays empty until setBack runs.
     */
    public static final class Entry {
        public final int cell;
        public long expires;
        public final List<PortalRef> portals = new ArrayList<>();
        public long closeAt;
        public String backDimension = "";
        public double backX;
        public double backY;
        public double backZ;

        Entry(int cell, long expires) {
            this.cell = cell;
            this.expires = expires;
        }
    }

    private final Map<String, Entry> entries = new HashMap<>();
    private final List<Integer> free = new ArrayList<>();
    /**
     * Next never-used cell index. It only grows, because released cells go to free instead.
     */
    private int next;
    private String worldId = "";

    public static AstralPlane get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(
                AstralPlane::load, AstralPlane::new, NAME);
    }

    public String worldId() {
        // Generated on first request and then persisted, so a world keeps the same id across
        // restarts.
        if (worldId.isEmpty()) {
            worldId = UUID.randomUUID().toString();
            m_77762_();
        }
        return worldId;
    }

    public static BlockPos origin(int cell) {
        // Cell 0 lands at (1024, 64, 1024). Cell 513 is column 1, row 1, giving (1088, 64, 1088).
        // The pocket shell, from origin−1 to origin+2, fits well inside each 64-block slot.
        return new BlockPos(FIRST + (cell % PER_ROW) * CELL, FLOOR, FIRST + (cell / PER_ROW) * CELL);
    }

    public Entry find(String key) {
        return entries.get(key);
    }

    /** Allocates a cell for {@code key}. Reuses the entry when the key is
     * already tracked, never shortening its lease, and reports through
     * {@code created} whether the cell is new. */
    public Entry allocate(String key, long expires, boolean[] created) {
        Entry entry = entries.get(key);
        if (entry != null) {
            entry.expires = Math.max(entry.expires, expires);
            m_77762_();
            created[0] = false;
            return entry;
        }

        // Reuses the oldest freed cell first, because remove(0) takes from the front while release
        // appends to the back.
        int cell = free.isEmpty() ? next++ : free.remove(0);
        entry = new Entry(cell, expires);
        entries.put(key, entry);
        m_77762_();
        created[0] = true;
        return entry;
    }

    /** Creates a tracking entry that owns no cell, so sweeping and rescue
     * still see the key. */
    public Entry track(String key, long expires) {
        // Replaces any entry already stored under the key.
        Entry entry = new Entry(-1, expires);
        entries.put(key, entry);
        m_77762_();
        return entry;
    }

    public void addPortal(String key, String dimension, UUID id, BlockPos at) {
        Entry entry = entries.get(key);
        if (entry == null) return;
        // Shifting right by 4 gives the chunk coordinate and floors negative values: x = 1100
        // gives chunk 68, and x = -1 gives chunk -1.
        entry.portals.add(new PortalRef(dimension, id, at.m_123341_() >> 4, at.m_123343_() >> 4));
        m_77762_();
    }

    /** Records where {@code key}'s passengers return to. */
    public void setBack(String key, String dimension, double x, double y, double z) {
        Entry entry = entries.get(key);
        if (entry == null) return;
        entry.backDimension = dimension;
        entry.backX = x;
        entry.backY = y;
        entry.backZ = z;
        m_77762_();
    }

    /** Cuts an entry's lease short to {@code now}. It never extends one. */
    public void endNow(String key, long now) {
        Entry entry = entries.get(key);
        // Entries that have already expired are left untouched, so their expiry and their sweep
        // state do not move.
        if (entry == null || entry.expires <= now) return;
        entry.expires = now;
        m_77762_();
    }

    /** Moves an expired entry into its grace period without releasing anything. */
    public void beginClosing(Entry entry, long closeAt) {
        entry.closeAt = closeAt;
        m_77762_();
    }

    /** Drops the entry and returns its cell, if it owns one, to the free pool. */
    public Entry release(String key) {
        Entry entry = entries.remove(key);
        if (entry != null) {
            if (entry.cell >= 0) free.add(entry.cell);
            m_77762_();
        }
        return entry;
    }

    /** Entries whose lifetime has ended but that have not started closing. */
    public List<String> expired(long now) {
        List<String> out = new ArrayList<>();
        entries.forEach((key, e) -> {
            // A FOREVER lease passes expires <= now only when now equals Long.MAX_VALUE, so such
            // an entry expires once endNow lowers its lease.
            if (e.expires <= now && e.closeAt == 0) out.add(key);
        });
        return out;
    }

    /** Entries in their grace period whose portals should now be closed. */
    public List<String> closing(long now) {
        List<String> out = new ArrayList<>();
        entries.forEach((key, e) -> {
            if (e.closeAt != 0 && e.closeAt <= now) out.add(key);
        });
        return out;
    }

    public List<String> keys() {
        // Returns a copy, so callers can release keys while they iterate.
        return new ArrayList<>(entries.keySet());
    }

    public boolean has(String key) {
        return entries.containsKey(key);
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        entries.forEach((key, e) -> {
            CompoundTag one = new CompoundTag();
            one.m_128359_("key", key);
            one.m_128405_("cell", e.cell);
            one.m_128356_("expires", e.expires);
            one.m_128356_("closeAt", e.closeAt);
            one.m_128359_("backDimension", e.backDimension);
            one.m_128347_("backX", e.backX);
            one.m_128347_("backY", e.backY);
            one.m_128347_("backZ", e.backZ);
            ListTag portals = new ListTag();
            for (var p : e.portals) {
                CompoundTag t = new CompoundTag();
                t.m_128359_("dimension", p.dimension());
                t.m_128362_("id", p.id());
                t.m_128405_("cx", p.chunkX());
                t.m_128405_("cz", p.chunkZ());
                portals.add(t);
            }
            one.m_128365_("portals", portals);
            list.add(one);
        });
        tag.m_128365_("entries", list);
        // The free pool is written in order, so the reuse order survives a reload.
        tag.m_128385_("free", free.stream().mapToInt(Integer::intValue).toArray());
        tag.m_128405_("next", next);
        tag.m_128359_("world", worldId);
        return tag;
    }

    static AstralPlane load(CompoundTag tag) {
        AstralPlane plane = new AstralPlane();
        // Each element is cast to CompoundTag, matching the per-entry compounds that m_7176_
        // writes.
        for (Tag t : tag.m_128437_("entries", 10)) {
            CompoundTag one = (CompoundTag) t;
            Entry e = new Entry(one.m_128451_("cell"), one.m_128454_("expires"));
            e.closeAt = one.m_128454_("closeAt");
            e.backDimension = one.m_128461_("backDimension");
            e.backX = one.m_128459_("backX");
            e.backY = one.m_128459_("backY");
            e.backZ = one.m_128459_("backZ");
            for (Tag p : one.m_128437_("portals", 10)) {
                CompoundTag pt = (CompoundTag) p;
                e.portals.add(new PortalRef(pt.m_128461_("dimension"), pt.m_128342_("id"),
                        pt.m_128451_("cx"), pt.m_128451_("cz")));
            }
            plane.entries.put(one.m_128461_("key"), e);
        }
        // Restoring next and the free pool keeps cells handed out before saving from being given
        // to new allocations after loading.
        for (int cell : tag.m_128465_("free")) plane.free.add(cell);
        plane.next = tag.m_128451_("next");
        plane.worldId = tag.m_128461_("world");
        return plane;
    }
}
