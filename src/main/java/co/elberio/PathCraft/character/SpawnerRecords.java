/*
 * Records spawners that have already paid XP, as a server-wide set of keys that each join a
 * dimension and a position with '|'. The set is stored as world saved data under one fixed name:
 * get loads or creates it, claim adds a key, and the save and load methods copy the set to and
 * from a string list.
 */
package co.elberio.PathCraft.character;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Server-wide memory of spawners whose XP has already been paid — each spawner
 * position, per dimension, pays only once.
 */
public final class SpawnerRecords extends SavedData {
    private static final String NAME = "pathcraft_spawners_paid";

    private final Set<String> paid = new HashSet<>();

    /**
     * Always fetched through the overworld's storage, so every dimension shares this one record.
     */
    public static SpawnerRecords get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(
                SpawnerRecords::load, SpawnerRecords::new, NAME);
    }

    /** marks a spawner as paid; true the first time. */
    public boolean claim(String dimension, BlockPos pos) {
        // Set.add reports whether the key is new: two claims at the same spot in one dimension
        // return true, then false, and the second changes nothing.
        boolean first = paid.add(dimension + "|" + pos.m_121878_());
        if (first) {
            m_77762_();
        }
        return first;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        paid.forEach(s -> list.add(StringTag.m_129297_(s)));
        tag.m_128365_("paid", list);
        return tag;
    }

    static SpawnerRecords load(CompoundTag tag) {
        SpawnerRecords records = new SpawnerRecords();
        for (Tag t : tag.m_128437_("paid", 8)) {
            records.paid.add(t.m_7916_());
        }
        return records;
    }
}
