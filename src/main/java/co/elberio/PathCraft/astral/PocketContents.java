package co.elberio.PathCraft.astral;

import java.util.Comparator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.Clearable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Snapshot and restore of a pocket in the Astral dimension, as raw block and entity data.
 *
 * <p>Blocks are stored relative to the cell origin, along with loose items, hanging entities and
 * armour stands when the cell's column is loaded.</p>
 */
public final class PocketContents {

    /**
     * A pocket is ROOM blocks per side: origin to origin+(1,1,1) inclusive, which is 8 positions.
     */
    private static final int ROOM = 2;

    /** Ticket that holds a pocket's column loaded for a while. */
    private static final TicketType<ChunkPos> LOOKED_AT = TicketType.m_9465_(
            "pathcraft_pocket", Comparator.comparingLong(ChunkPos::m_45588_), 200);

    private PocketContents() {}

    /** Tickets the column and reports whether it is loaded now. */
    private static boolean keepLoaded(ServerLevel astral, BlockPos cell) {
        ChunkPos column = new ChunkPos(cell);
        // Radius 0 on the cell's own column; the ticket times out after 200 ticks.
        astral.m_7726_().m_8387_(LOOKED_AT, column, 0, column);
        // The ticket is added before the check, but the column may only report loaded on a later
        // tick.
        return astral.m_143319_(column.m_45588_());
    }

    /** Refreshes the ticket on a pocket's column. */
    public static void keepLoaded(MinecraftServer server, String id) {
        // Callers pass the bare hole handle, so "pocket:" is added here.
        AstralPlane.Entry entry = AstralPlane.get(server).find("pocket:" + id);
        ServerLevel astral = Astral.level(server);
        if (entry != null && astral != null) {
            keepLoaded(astral, AstralPlane.origin(entry.cell));
        }
    }

    /** Snapshot of a pocket's blocks and loose entities, or null if it has no cell. */
    public static CompoundTag capture(MinecraftServer server, String id) {
        AstralPlane plane = AstralPlane.get(server);
        AstralPlane.Entry entry = plane.find("pocket:" + id);
        ServerLevel astral = Astral.level(server);
        if (entry == null || astral == null) {
            return null;
        }
        BlockPos origin = AstralPlane.origin(entry.cell);

        CompoundTag out = new CompoundTag();
        // The world id lets arrive tell a same-world return, with the cell still intact, from a
        // move to another world.
        out.m_128359_("world", plane.worldId());

        ListTag blocks = new ListTag();
        for (BlockPos p : BlockPos.m_121940_(origin, origin.m_7918_(ROOM - 1, ROOM - 1, ROOM - 1))) {
            BlockState state = astral.m_8055_(p);
            // Air is skipped. install clears the cell first, so omitted positions end up as air.
            if (state.m_60795_()) {
                continue;
            }
            CompoundTag block = new CompoundTag();
            // Offsets are relative to the origin, each 0 or 1 on every axis.
            block.m_128405_("x", p.m_123341_() - origin.m_123341_());
            block.m_128405_("y", p.m_123342_() - origin.m_123342_());
            block.m_128405_("z", p.m_123343_() - origin.m_123343_());
            block.m_128365_("state", NbtUtils.m_129202_(state));
            BlockEntity entityBe = astral.m_7702_(p);
            if (entityBe != null) {
                block.m_128365_("entity", entityBe.m_187482_());
            }
            blocks.add(block);
        }
        out.m_128365_("blocks", blocks);

        // Blocks are captured even when the column is unloaded. Without "things", install leaves
        // existing entities alone.
        if (!keepLoaded(astral, origin)) {
            // Column not loaded: entities are left out.
            return out;
        }

        ListTag things = new ListTag();
        for (Entity e : astral.m_6249_((Entity) null, room(origin), PocketContents::keeps)) {
            CompoundTag et = new CompoundTag();
            if (e.m_20223_(et)) {
                // The UUID is dropped so the respawned copy cannot clash with an entity that still
                // exists.
                et.m_128473_("UUID");
                // Positions are stored relative to the origin: x 1000.5 with origin x 1000 is
                // saved as 0.5.
                shift(et, -origin.m_123341_(), -origin.m_123342_(), -origin.m_123343_());
                things.add(et);
            }
        }
        out.m_128365_("things", things);
        return out;
    }

    /**
     * Where the pocket's cell sits, or null when the Astral dimension or the cell's column is not
     * loaded.
     */
    public static BlockPos open(MinecraftServer server, String id) {
        ServerLevel astral = Astral.level(server);
        if (astral == null) {
            return null;
        }
        BlockPos cell = Astral.cell(server, "pocket:" + id, Long.MAX_VALUE, AstralBuild::pocket);
        // Null means the column is not loaded yet; arrive retries on a later tick.
        return keepLoaded(astral, cell) ? cell : null;
    }

    /** Puts a captured pocket back into a freshly opened cell. */
    public static void install(MinecraftServer server, BlockPos origin, CompoundTag contents) {
        ServerLevel astral = Astral.level(server);
        if (astral == null) {
            return;
        }
        // Clear the cell first; its entities only when the snapshot brings its own.
        empty(astral, origin, contents.m_128425_("things", 9));
        for (Tag t : contents.m_128437_("blocks", 10)) {
            CompoundTag block = (CompoundTag) t;
            BlockPos p = origin.m_7918_(block.m_128451_("x"), block.m_128451_("y"), block.m_128451_("z"));
            BlockState state = NbtUtils.m_247651_(astral.m_246945_(Registries.f_256747_), block.m_128469_("state"));
            if (state.m_60795_()) {
                continue;
            }
            // Uses flag 2, the same as empty().
            astral.m_7731_(p, state, 2);
            BlockEntity be = astral.m_7702_(p);
            // Saved data is applied only when the placed block has a block entity and the snapshot
            // carried "entity".
            if (be != null && block.m_128425_("entity", 10)) {
                be.m_142466_(block.m_128469_("entity"));
                be.m_6596_();
            }
        }
        for (Tag t : contents.m_128437_("things", 10)) {
            // Copy, so shifting does not alter the saved data.
            CompoundTag et = ((CompoundTag) t).m_6426_();
            shift(et, origin.m_123341_(), origin.m_123342_(), origin.m_123343_());
            EntityType.m_20642_(et, astral).ifPresent(astral::m_7967_);
        }
    }

    private static void empty(ServerLevel astral, BlockPos origin, boolean things) {
        for (BlockPos p : BlockPos.m_121940_(origin, origin.m_7918_(ROOM - 1, ROOM - 1, ROOM - 1))) {
            // Contents are cleared before the block is replaced, so containers do not drop their
            // items.
            Clearable.m_18908_(astral.m_7702_(p));
            if (!astral.m_8055_(p).m_60795_()) {
                astral.m_7731_(p, Blocks.f_50016_.m_49966_(), 2);
            }
        }
        if (things) {
            // Only the kinds accepted by keeps are removed; players and mobs are left alone.
            for (Entity e : astral.m_6249_((Entity) null, room(origin), PocketContents::keeps)) {
                e.m_146870_();
            }
        }
    }

    /** The pocket's interior. */
    private static AABB room(BlockPos origin) {
        // This is the exact ROOM-sized box used for entity queries, with no margin.
        return new AABB(origin.m_123341_(), origin.m_123342_(), origin.m_123343_(),
                origin.m_123341_() + ROOM, origin.m_123342_() + ROOM, origin.m_123343_() + ROOM);
    }

    /** Loose items, hanging entities and armour stands travel with the pocket. */
    private static boolean keeps(Entity e) {
        return e instanceof ItemEntity || e instanceof HangingEntity || e instanceof ArmorStand;
    }

    private static void shift(CompoundTag et, int dx, int dy, int dz) {
        ListTag pos = et.m_128437_("Pos", 6);
        // Only a 3-element list of doubles (type 6) is shifted; anything else is left untouched.
        if (pos.size() == 3) {
            ListTag next = new ListTag();
            next.add(DoubleTag.m_128500_(pos.m_128772_(0) + dx));
            next.add(DoubleTag.m_128500_(pos.m_128772_(1) + dy));
            next.add(DoubleTag.m_128500_(pos.m_128772_(2) + dz));
            et.m_128365_("Pos", next);
        }
        // Hanging entities also store the block they hang on.
        if (et.m_128425_("TileX", 99)) {
            et.m_128405_("TileX", et.m_128451_("TileX") + dx);
            et.m_128405_("TileY", et.m_128451_("TileY") + dy);
            et.m_128405_("TileZ", et.m_128451_("TileZ") + dz);
        }
    }
}
