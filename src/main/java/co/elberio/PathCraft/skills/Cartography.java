package co.elberio.PathCraft.skills;

import co.elberio.PathCraft.character.CharacterService;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.saveddata.maps.MapDecoration;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Map skills: sensing the chest under a treasure map's cross, and
 * charting nearby structures onto a held map.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class Cartography {

    /** How close, in blocks, the player must be to a treasure chest to sense it. */
    public static final double REACH = 8.0D;

    /** The NBT list vanilla keeps map decorations in. */
    private static final String MARKS = "Decorations";
    /**
     * The prefix keeps these ids from clashing with vanilla decoration ids. mark() compares ids
     * with the prefix included.
     */
    private static final String KEY_PREFIX = "pathcraft_";

    /**
     * Is this a filled buried-treasure map? Judged by the translatable
     * {@code filled_map.buried_treasure} name.
     */
    public static boolean isTreasureMap(ItemStack stack) {
        // Decided by the name alone. A map whose name is not that translatable text is not treated
        // as a treasure map.
        return stack.m_150930_(Items.f_42573_)
            && stack.m_41786_().m_214077_() instanceof TranslatableContents name
            && name.m_237508_().equals("filled_map.buried_treasure");
    }

    /**
     * The world positions of a map's red-X crosses, at Y 0. A decoration
     * coordinate counts half a map pixel, and a pixel spans
     * {@code 2^scale} blocks. Empty when there is no saved data.
     */
    static List<BlockPos> crosses(ItemStack map, ServerLevel level) {
        List<BlockPos> out = new ArrayList<>();
        MapItemSavedData data = MapItem.m_42853_(map, level);
        if (data == null) {
            return out;
        }
        for (MapDecoration decoration : data.m_164811_()) {
            if (decoration.m_77803_() == MapDecoration.Type.RED_X) {
                int scale = 1 << data.f_77890_;
                // A decoration offset of 10 on a scale 2 map moves 10 / 2 * 4 = 20 blocks from the
                // map's origin.
                double wx = data.f_256718_ + decoration.m_77804_() / 2.0 * scale;
                double wz = data.f_256789_ + decoration.m_77805_() / 2.0 * scale;
                // Floor rather than a plain cast, so negatives round down. -2.5 becomes -3, where
                // a cast would give -2.
                out.add(new BlockPos((int) Math.floor(wx), 0, (int) Math.floor(wz)));
            }
        }
        return out;
    }

    /**
     * The treasure chests this player can sense from a treasure map in
     * hand: a chest block entity at the cross's chunk, within reach, in a
     * chunk already loaded. Empty without the treasure sense feature.
     */
    public static List<BlockPos> treasureSpots(ServerPlayer player, ServerLevel level) {
        List<BlockPos> spots = new ArrayList<>();
        if (CharacterService.compiled(player).featuresOfType("pathcraft:treasure_sense")
                .findAny().isEmpty()) {
            return spots;
        }
        // Both hands are checked. Two treasure maps can yield the same spot twice.
        for (var hand : InteractionHand.values()) {
            var stack = player.m_21120_(hand);
            if (!isTreasureMap(stack)) continue;
            for (var cross : crosses(stack, level)) {
                // Shifting by 4 gives the chunk coordinate and floors negatives. -1 becomes chunk
                // -1.
                int cx = cross.m_123341_() >> 4;
                int cz = cross.m_123343_() >> 4;
                var chunk = level.m_7726_().m_7131_(cx, cz);
                if (chunk == null) continue;                 // not loaded -> no chest to find
                // the chest sits at block +9,+9 of the cross's chunk
                int x = (cx << 4) + 9, z = (cz << 4) + 9;
                // Horizontal distance to the block centre only. Height is ignored.
                if (Math.hypot(player.m_20185_() - (x + 0.5),
                        player.m_20189_() - (z + 0.5)) > REACH) continue;
                // Every block entity in the chunk at that column is checked, at any height.
                for (var pos : chunk.m_5928_()) {
                    if (pos.m_123341_() == x && pos.m_123343_() == z
                            && chunk.m_7702_(pos) instanceof ChestBlockEntity) {
                        spots.add(pos.m_7949_());
                    }
                }
            }
        }
        return spots;
    }

    /** The first map held in either hand, or the empty stack. */
    private static ItemStack heldMap(ServerPlayer player) {
        // Main hand first, so a map there wins over one in the off hand.
        for (var hand : InteractionHand.values()) {
            if (player.m_21120_(hand).m_150930_(Items.f_42573_)) {
                return player.m_21120_(hand);
            }
        }
        return ItemStack.f_41583_;
    }

    /**
     * Write a marker into {@code map}'s decorations, keyed by
     * {@code key} so the same marker is never doubled. Returns false if
     * it was already there.
     */
    public static boolean mark(ItemStack map, BlockPos at, String key,
                               MapDecoration.Type type) {
        CompoundTag tag = map.m_41784_();
        // 9 is the NBT list type and 10 the compound type. With no such list, the marker is simply
        // added.
        if (tag.m_128425_(MARKS, 9)) {
            ListTag list = tag.m_128437_(MARKS, 10);
            for (int i = 0; i < list.size(); i++) {
                // Duplicates are recognised only by the prefixed id. Any change to the key format
                // will write doubles onto maps already marked.
                if (list.m_128728_(i).m_128461_("id").equals(KEY_PREFIX + key)) {
                    return false;
                }
            }
        }
        MapItemSavedData.m_77925_(map, at, KEY_PREFIX + key, type);
        return true;
    }

    /** The map icon a structure gets, by its id path. */
    static MapDecoration.Type typeOf(String path) {
        return path.equals("mansion") ? MapDecoration.Type.MANSION
                : path.equals("ocean_monument") ? MapDecoration.Type.MONUMENT
                : MapDecoration.Type.TARGET_POINT;
    }

    /**
     * Chart a structure the player stands in onto the map in hand.
     * Returns true when a new marker was written.
     */
    public static boolean chart(ServerPlayer player, ServerLevel level) {
        if (CharacterService.compiled(player).featuresOfType("pathcraft:cartographer")
                .findAny().isEmpty()) {
            return false;
        }
        ItemStack map = heldMap(player);
        if (map.m_41619_()) {
            return false;
        }
        MapItemSavedData data = MapItem.m_42853_(map, level);
        BlockPos at = player.m_20183_();
        // Only chart when the player is inside the area the map shows:
        // within 64 << scale blocks of its centre (scale 0 = a 128-block view).
        int half = 64 * (1 << (data == null ? (byte) 0 : data.f_77890_));
        if (data == null || Math.abs(at.m_123341_() - data.f_256718_) > half
                     || Math.abs(at.m_123343_() - data.f_256789_) > half) {
            return false;
        }
        // Structures with no valid start or no registry id are skipped.
        var registry = level.m_9598_().m_175515_(Registries.f_256944_);
        for (var structure : level.m_215010_().m_220522_(at).keySet()) {
            var start = level.m_215010_().m_220494_(at, structure);
            var id = registry.m_7981_(structure);
            if (!start.m_73603_() || id == null) {
                continue;
            }
            var centre = start.m_73601_().m_162394_();
            // The key is the id path plus the chunk of the structure's centre. A mansion centred
            // at x 100, z -40 is stored as "pathcraft_mansion_6_-3", so charting the same
            // structure again writes nothing.
            if (mark(map, centre,
                    id.m_135815_() + "_" + (centre.m_123341_() >> 4)
                            + "_" + (centre.m_123343_() >> 4),
                    typeOf(id.m_135815_()))) {
                // Stops at the first new marker, so each scan adds at most one.
                return true;
            }
        }
        return false;
    }

    // --- one scan every two seconds ---------------------------------------

    @SubscribeEvent
    public static void onTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof ServerPlayer player)
                || player.f_19797_ % 40 != 17
                || !(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        chart(player, level);
    }
}
