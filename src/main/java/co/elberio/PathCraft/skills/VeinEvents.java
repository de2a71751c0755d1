/*
 * When a sneaking player breaks an ore with a held tool that is correct for it, and their
 * character has a vein_follower feature, this finds up to max_blocks connected blocks of the same
 * kind and breaks the others through the player, adding exhaustion for each one that succeeds. A
 * static flag keeps break events raised during that loop from starting a second search.
 */
package co.elberio.PathCraft.skills;

import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.model.FeatureSpec;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.Tags;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * <b>Vein Follower</b> — sneaking while breaking an ore takes the connected vein. Works by breaking
 * the rest of the BFS component.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class VeinEvents {

    /**
     * True only while onBreak walks the vein, so any BreakEvent raised inside the loop returns at
     * once.
     */
    private static boolean following;

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (following || event.isCanceled()
                || !(event.getPlayer() instanceof ServerPlayer player)
                || !(event.getLevel() instanceof ServerLevel level)
                || !player.m_6144_()) {
            return;
        }
        BlockState state = event.getState();
        ItemStack tool = player.m_21205_();
        if (!state.m_204336_(Tags.Blocks.ORES) || tool.m_41619_() || !tool.m_41735_(state)) {
            return;
        }
        Optional<FeatureSpec> feature = CharacterService.compiled(player)
                .featuresOfType("pathcraft:vein_follower").findFirst();
        if (feature.isEmpty()) {
            return;
        }
        // The count includes the broken block itself, so max_blocks 8 breaks at most 7 more.
        int cap = feature.get().integer("max_blocks", 8);
        List<BlockPos> vein = vein(level, event.getPos(), state.m_60734_(), cap);
        float exhaustion = (float) feature.get().number("exhaustion", 0.5);
        following = true;
        try {
            for (BlockPos pos : vein) {
                // The origin is skipped because the event already breaks it, and every remaining
                // position is skipped once the main hand is empty.
                if (pos.equals(event.getPos()) || player.m_21205_().m_41619_()) {
                    continue;
                }
                if (player.f_8941_.m_9280_(pos)) {
                    player.m_36399_(exhaustion);
                }
            }
        } finally {
            // Reset in finally so that an exception during a break does not leave later breaks
            // ignored.
            following = false;
        }
    }

    /** BFS over the 26-neighbourhood of {@code start} collecting blocks of {@code target}. Bounded by {@code cap}. */
    public static List<BlockPos> vein(ServerLevel level, BlockPos start, Block target, int cap) {
        List<BlockPos> found = new ArrayList<>();
        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> frontier = new ArrayDeque<>();
        frontier.add(start.m_7949_());
        seen.add(start.m_7949_());
        // Start is always added first without checking its block, and a cap of 0 or less returns
        // an empty list.
        while (!frontier.isEmpty() && found.size() < cap) {
            BlockPos current = frontier.poll();
            found.add(current);
            // This scans the 3x3x3 cube around current, which includes current itself, but current
            // is already in seen and so gets skipped.
            for (BlockPos next : BlockPos.m_121940_(current.m_7918_(-1, -1, -1), current.m_7918_(1, 1, 1))) {
                if (seen.contains(next) || !level.m_8055_(next).m_60713_(target)) {
                    continue;
                }
                BlockPos immutable = next.m_7949_();
                // Marking a position seen when it is queued ensures each position enters found at
                // most once.
                seen.add(immutable);
                frontier.add(immutable);
            }
        }
        return found;
    }

    private VeinEvents() {}
}
