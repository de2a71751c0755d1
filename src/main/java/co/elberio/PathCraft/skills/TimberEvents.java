package co.elberio.PathCraft.skills;

import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.model.CompiledCharacter;
import co.elberio.PathCraft.model.FeatureSpec;
import co.elberio.PathCraft.spell.Scheduler;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Timber felling. A character with the Timber feature who sneaks and breaks a
 * log with an axe brings down the rest of the tree, up to the feature's block
 * cap. Further features refund axe wear, drop extra logs, clear the leaves and
 * replant a sapling. A group of logs that touches no natural leaves is left
 * standing, so player-built log structures are not felled.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class TimberEvents {

    /** Most blocks a tree may ever be walked to. */
    private static final int WHOLE_TREE = 512;

    /** Re-entrance guard: see {@link #onBreak}. */
    private static boolean felling;

    /**
     * Low priority lets earlier handlers cancel the break first; a cancelled break never fells
     * anything.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onBreak(BlockEvent.BreakEvent event) {
        // Early exit: the rule only applies to an unhindered break by a server
        // player in a server level.
        if (felling || event.isCanceled() || !(event.getPlayer() instanceof ServerPlayer player)
                || !(event.getLevel() instanceof ServerLevel level)) return;
        ItemStack axe = player.m_21205_();
        BlockState origin = event.getState();
        // The player must be sneaking and holding an axe, and the broken block must be a log.
        if (!player.m_6144_() || !axe.m_204117_(ItemTags.f_271207_)) return;
        if (!origin.m_204336_(BlockTags.f_13106_)) return;

        CompiledCharacter c = CharacterService.compiled(player);
        int cap = timberCap(c);
        // A cap of 0 means no Timber feature. A cap of 1 could only ever take the block already
        // being broken.
        if (cap <= 1) return;

        // The walk goes up to WHOLE_TREE even when the cap is smaller. This lets the leaf test
        // below see the whole group, not just the part that will fall.
        List<BlockPos> whole = tree(level, event.getPos(), origin.m_60734_(), WHOLE_TREE);
        // A single isolated log is not a tree; do not treat it as one.
        if (whole.size() <= 1 || !natural(level, whole)) return;
        // The walk is breadth-first from the broken log, so the first cap entries are the logs
        // nearest to it. Index 0 is always the broken log itself.
        List<BlockPos> tree = whole.subList(0, Math.min(cap, whole.size()));

        // Of several wear refunds, only the largest counts. A refund of 0 means none.
        double refund = c.featuresOfType("pathcraft:efficient_felling")
                .mapToDouble(f -> f.number("wear_refund", 0)).max().orElse(0);
        boolean replant = c.featuresOfType("pathcraft:replant_tree").findAny().isPresent();
        // Base is the lowest felled log. It is where extra logs drop and the sapling goes. The
        // fallback is never used, because tree is not empty here.
        BlockPos base = tree.stream().min(Comparator.comparingInt(Vec3i::m_123342_)).orElse(event.getPos());
        // Wear is read before the nested breaks, so the refund below covers only the wear from
        // felling.
        int wearBefore = axe.m_41773_();

        // Fell the rest of the tree, top down, through the player's own break
        // path, including block drops and tool wear. The flag keeps those
        // nested breaks from re-entering this handler.
        felling = true;
        try {
            // The broken log is skipped because the event itself breaks it.
            tree.stream()
                    .filter(p -> !p.equals(event.getPos()))
                    .sorted(Comparator.comparingInt(Vec3i::m_123342_).reversed())
                    .forEach(p -> {
                        // Felling stops as soon as the held item is empty, for example once the
                        // axe has broken. The rest of the tree is left standing.
                        if (!player.m_21205_().m_41619_()) {
                            player.f_8941_.m_9280_(p);
                        }
                    });
        } finally {
            // Cleared in finally, so an exception during felling cannot leave every later break
            // ignored.
            felling = false;
        }
        double moreLogs = c.featuresOfType("pathcraft:heartwood")
                .mapToDouble(f -> f.number("more_logs", 0)).max().orElse(0);
        if (moreLogs > 0 && origin.m_60734_().m_5456_() != Items.f_41852_) {
            // Extra logs in proportion to the felled tree, dropped at its base
            // in stacks of at most 64.
            int extra = (int) Math.floor(tree.size() * moreLogs);
            while (extra > 0) {
                int stack = Math.min(extra, 64);
                Block.m_49840_(level, base, new ItemStack(origin.m_60734_().m_5456_(), stack));
                extra -= stack;
            }
        }
        Optional<FeatureSpec> giant = c.featuresOfType("pathcraft:giants_fell").findFirst();
        if (giant.isPresent()) {
            clearLeaves(level, player, tree,
                    giant.get().integer("leaf_radius", 4),
                    giant.get().integer("max_leaves", 400));
        }
        ItemStack after = player.m_21205_();
        // The refund applies only if the very same stack is still held and not empty. A broken or
        // swapped axe gets nothing back.
        if (refund > 0 && after == axe && !axe.m_41619_()) {
            int spent = Math.max(0, axe.m_41773_() - wearBefore);
            // For example, 12 wear spent with a refund of 0.5 restores 6.
            axe.m_41721_(axe.m_41773_() - (int) Math.floor(spent * refund));
        }
        if (replant) {
            Block wood = origin.m_60734_();
            // Runs one tick later, after the felled blocks have been removed, so the base is empty
            // by the time the sapling is placed.
            Scheduler.after(level.m_7654_(), 1L, () -> replant(player, level, base, wood));
        }
    }

    /**
     * Breaks the non-persistent leaves within {@code radius} of the felled
     * logs, at most {@code max} of them, with drops, as the player.
     */
    static int clearLeaves(ServerLevel level, ServerPlayer player, List<BlockPos> logs,
                           int radius, int max) {
        LinkedHashSet<BlockPos> leaves = new LinkedHashSet<>();
        for (BlockPos log : logs) {
            for (BlockPos near : BlockPos.m_121940_(
                    log.m_7918_(-radius, -radius, -radius), log.m_7918_(radius, radius, radius))) {
                // This stops the scan once max leaves are collected. Each later log then exits at
                // once. The set also means a leaf near two logs is counted only once.
                if (leaves.size() >= max) break;
                BlockState state = level.m_8055_(near);
                if (state.m_60734_() instanceof LeavesBlock
                        && !state.m_61143_(LeavesBlock.f_54419_)) {
                    leaves.add(near.m_7949_());
                }
            }
        }
        for (BlockPos pos : leaves) {
            level.m_46953_(pos, true, player);
        }
        return leaves.size();
    }

    /**
     * Returns the largest max_blocks across all Timber features, or 0 without the feature. A
     * feature with no max_blocks gives 1, and onBreak treats 1 as no felling.
     */
    public static int timberCap(CompiledCharacter c) {
        return c.featuresOfType("pathcraft:timber")
                .mapToInt(f -> f.integer("max_blocks", 1)).max().orElse(0);
    }

    /**
     * The tree, by breadth-first flood-fill through the same block, including
     * diagonal neighbours, stopping after {@code cap} blocks.
     */
    static List<BlockPos> tree(ServerLevel level, BlockPos start, Block kind, int cap) {
        List<BlockPos> out = new ArrayList<>();
        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        queue.add(start);
        seen.add(start);
        // Only blocks of exactly the given kind are followed. Blocks are marked seen when they are
        // queued, so no position is queued twice. The result starts with the start block.
        while (!queue.isEmpty() && out.size() < cap) {
            BlockPos p = queue.poll();
            out.add(p);
            // The 3x3x3 box includes diagonals, so branches that touch only at an edge or corner
            // still join the tree.
            for (BlockPos n : BlockPos.m_121940_(p.m_7918_(-1, -1, -1), p.m_7918_(1, 1, 1))) {
                BlockPos next = n.m_7949_();
                if (seen.contains(next)) continue;
                if (level.m_8055_(next).m_60713_(kind)) {
                    seen.add(next);
                    queue.add(next);
                }
            }
        }
        return out;
    }

    /** A real tree touches at least one non-persistent leaf block. */
    static boolean natural(ServerLevel level, List<BlockPos> logs) {
        // Checks the 3x3x3 box around each log and stops at the first natural leaf. An empty list
        // gives false.
        for (BlockPos log : logs) {
            for (BlockPos near : BlockPos.m_121940_(
                    log.m_7918_(-1, -1, -1), log.m_7918_(1, 1, 1))) {
                BlockState s = level.m_8055_(near);
                if (s.m_60734_() instanceof LeavesBlock
                        && !s.m_61143_(LeavesBlock.f_54419_)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** One tick behind so the breaking of the wood is already resolved. */
    private static void replant(ServerPlayer player, ServerLevel level, BlockPos base, Block wood) {
        Optional<Block> sapling = saplingFor(wood);
        // Replanting needs an empty base and a ground block below that matches the tag. Otherwise
        // nothing happens and nothing is used up.
        if (sapling.isEmpty()
                || !level.m_8055_(base).m_60795_()
                || !level.m_8055_(base.m_7495_()).m_204336_(BlockTags.f_144274_)) {
            return;
        }
        // The first matching sapling stack in the inventory is used. Only one sapling is ever
        // planted.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_41720_() instanceof BlockItem bi
                    && bi.m_40614_() == sapling.get()
                    && sapling.get().m_49966_().m_60710_(level, base)) {
                level.m_46597_(base, sapling.get().m_49966_());
                // No sapling is taken from the stack when m_7500_ holds for the player.
                if (!player.m_7500_()) {
                    stack.m_41774_(1);
                }
                return;
            }
        }
    }

    /**
     * The sapling a piece of wood grows. Resolved by name in the wood's own
     * namespace ({@code oak_log} to {@code oak_sapling}, {@code stripped_oak_wood}
     * to {@code oak_sapling}, {@code mangrove_log} to {@code mangrove_propagule}),
     * so a log added by another mod plants too.
     */
    static Optional<Block> saplingFor(Block wood) {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(wood);
        if (id == null) return Optional.empty();
        // Every "stripped_", "_log" and "_wood" in the name is removed. For example,
        // stripped_oak_wood becomes oak, and the result is looked up as oak_sapling, then
        // oak_propagule.
        String base = id.m_135815_().replace("stripped_", "").replace("_log", "").replace("_wood", "");
        for (String suffix : new String[]{"_sapling", "_propagule"}) {
            ResourceLocation s = ResourceLocation.m_135820_(id.m_135827_() + ":" + base + suffix);
            if (s != null && ForgeRegistries.BLOCKS.containsKey(s)) {
                Block b = ForgeRegistries.BLOCKS.getValue(s);
                // A "_sapling" match must be a SaplingBlock. A "_propagule" match is accepted
                // whatever its block class.
                if (b instanceof SaplingBlock || suffix.equals("_propagule")) {
                    return Optional.ofNullable(b);
                }
            }
        }
        return Optional.empty();
    }

    private TimberEvents() {
    }
}
