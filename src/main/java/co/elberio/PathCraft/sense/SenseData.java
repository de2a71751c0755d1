/*
 * Integer codes name the kinds of sensed blocks and sensed targets, and a name table spells out
 * the target kinds. Records carry a scan's blocks, targets and text readings. Snapshot copies its
 * three lists on construction and offers a shared empty instance.
 */
package co.elberio.PathCraft.sense;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

public final class SenseData {

    /** Kinds of sensed blocks. */
    public static final int ORE = 0;
    public static final int INFESTED = 1;
    public static final int SUSPICIOUS = 2;
    public static final int SPAWNER = 3;
    public static final int MAGIC_ITEM = 4;

    /** Kinds of sensed targets. */
    public static final int DANGER = 0;
    public static final int FORTRESS = 1;
    public static final int END_CITY = 2;
    public static final int DEEP = 3;
    public static final int RARE_BIOME = 4;
    public static final int DEATH = 5;
    public static final int SPAWN = 6;

    /** Names of the target kinds, indexed by kind. */
    public static final String[] TARGET_NAMES =
            {"danger", "fortress", "end_city", "deep", "rare_biome", "death", "spawn"};

    /**
     * Block kind uses ORE through MAGIC_ITEM; note the field order is position first, unlike
     * Target.
     */
    public record Block(BlockPos pos, int kind) {}

    /**
     * Target kind uses DANGER through SPAWN and indexes TARGET_NAMES, so FORTRESS maps to
     * "fortress".
     */
    public record Target(int kind, BlockPos pos) {}

    /** Everything a scan found: blocks, targets, and readings. */
    public record Snapshot(List<Block> blocks, List<Target> targets, List<Component> readings) {
        public static final Snapshot EMPTY = new Snapshot(List.of(), List.of(), List.of());

        /**
         * List.copyOf gives unmodifiable copies and throws on a null list or null element, so
         * later changes to the caller's lists do not reach the snapshot.
         */
        public Snapshot {
            blocks = List.copyOf(blocks);
            targets = List.copyOf(targets);
            readings = List.copyOf(readings);
        }

        /**
         * True only when all three lists are empty.
         */
        public boolean isEmpty() {
            return blocks.isEmpty() && targets.isEmpty() && readings.isEmpty();
        }
    }

    private SenseData() {}
}
