package co.elberio.PathCraft.skills;

import co.elberio.PathCraft.character.CharacterService;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * <b>Treasure Hunter</b> — chests you open carry extra loot rolls ({@code extra_rolls}). Works by
 * rolling the chest's own loot table again at the open.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class TreasureEvents {

    /**
     * LOW priority lets higher-priority handlers cancel or deny first, so bonus rolls are only
     * added for an open that goes ahead.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onOpen(PlayerInteractEvent.RightClickBlock event) {
        if (event.isCanceled() || event.getUseBlock() == Event.Result.DENY) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        onFirstOpen(level, player, event.getPos());
    }

    /**
     * Adds the player's bonus rolls to a container whose loot table has not been unpacked yet.
     */
    public static void onFirstOpen(ServerLevel level, ServerPlayer player, BlockPos pos) {
        // Rolls from every treasure_hunter feature add up, and a feature without extra_rolls
        // counts 1. For example, features with 2 and with nothing give 3 extra rolls.
        int extra = CharacterService.compiled(player).featuresOfType("pathcraft:treasure_hunter")
                .mapToInt(f -> f.integer("extra_rolls", 1))
                .sum();
        if (extra <= 0) return;
        // Only randomizable containers carry a loot table id, so any other block at the position
        // gets nothing.
        if (!(level.m_7702_(pos) instanceof RandomizableContainerBlockEntity chest)) return;
        addRolls(level, player, chest, extra);
    }

    /**
     * Roll the chest's loot table {@code extra} more times into it. Returns the rolls added
     * (0 when there is no table).
     */
    public static int addRolls(ServerLevel level, ServerPlayer player, RandomizableContainerBlockEntity chest, int extra) {
        // Read the table id before unpacking, since unpacking clears it.
        CompoundTag tag = chest.m_187482_();
        // 8 is the NBT string tag type. A missing or non-string entry leaves no table.
        ResourceLocation tableId = tag.m_128425_("LootTable", 8)
                ? ResourceLocation.m_135820_(tag.m_128461_("LootTable")) : null;
        // With no LootTable entry nothing is rolled. Once the entry is gone, later opens add no
        // rolls.
        if (tableId == null) return 0;
        LootTable table = level.m_7654_().m_278653_().m_278676_(tableId);
        chest.m_59640_(player);
        LootParams params = new LootParams.Builder(level)
                .m_287286_(LootContextParams.f_81460_, Vec3.m_82512_(chest.m_58899_()))
                .m_287289_(LootContextParams.f_81455_, player)
                .m_287239_(player.m_36336_())
                .m_287235_(LootContextParamSets.f_81411_);
        // Each roll draws a fresh seed from the level random, so passes give different loot. The
        // return value is the number of passes, not the number of items produced.
        for (int i = 0; i < extra; i++) {
            table.m_287188_(chest, params, level.m_213780_().m_188505_());
        }
        chest.m_6596_();
        return extra;
    }

    private TreasureEvents() {}
}
