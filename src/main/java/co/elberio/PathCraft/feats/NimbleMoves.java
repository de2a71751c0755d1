package co.elberio.PathCraft.feats;

import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.model.CompiledCharacter;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/** Nimble movement: blocks the feat names stop slowing or binding the player. */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class NimbleMoves
{
    /** Blocks that trap movement while the body overlaps them. */
    private static final Set<Block> STICKY = Set.of(
        Blocks.f_50033_, Blocks.f_50685_, Blocks.f_152499_);

    /** Blocks that slow walking in or on them. */
    private static final Set<Block> SLOWING = Set.of(
        Blocks.f_50135_, Blocks.f_50719_);

    @SubscribeEvent
    public static void onTick(TickEvent.PlayerTickEvent event)
    {
        if (event.phase != TickEvent.Phase.END) return;
        if (event.player.m_5833_() || event.player.m_7500_()) return;

        Player player = event.player;
        // The block check runs first, so the character is compiled only near difficult terrain.
        if (!touchesDifficult(player)) return;

        CompiledCharacter c = CharacterService.compiled(player);
        Set<Block> ignored = ignored(c);
        if (ignored.isEmpty()) return;

        apply(player, ignored);
    }

    /** The blocks the character ignores; empty without the feat. */
    static Set<Block> ignored(CompiledCharacter c)
    {
        // Ids that yield no key or aren't registered are skipped. Repeats across features collapse
        // in the set.
        Set<Block> blocks = new HashSet<>();
        c.featuresOfType("pathcraft:ignore_difficult_terrain").forEach(f ->
            f.strings("blocks").forEach(id ->
            {
                ResourceLocation key = ResourceLocation.m_135820_(id);
                if (key != null && ForgeRegistries.BLOCKS.containsKey(key))
                    blocks.add(ForgeRegistries.BLOCKS.getValue(key));
            }));
        return blocks;
    }

    /** Whether the player stands in or on any trapping or slowing block. */
    private static boolean touchesDifficult(Player player)
    {
        // Sticky blocks count when the box overlaps them. Slowing blocks count only at the feet or
        // just below.
        for (BlockPos pos : inside(player))
            if (STICKY.contains(player.m_9236_().m_8055_(pos).m_60734_())) return true;
        return SLOWING.contains(player.m_9236_().m_8055_(player.m_20183_()).m_60734_())
            || SLOWING.contains(player.m_9236_().m_8055_(below(player)).m_60734_());
    }

    /** Undoes the penalties the ignored blocks would have imposed this tick. */
    public static void apply(Player player, Set<Block> ignored)
    {
        // Clear the stuck-in-block slowdown of ignored blocks the body overlaps.
        for (BlockPos pos : inside(player))
        {
            BlockState state = player.m_9236_().m_8055_(pos);
            if (STICKY.contains(state.m_60734_()) && ignored.contains(state.m_60734_()))
                player.m_7601_(state, Vec3.f_82478_);
        }

        // Ground that slows movement scales horizontal motion; divide it back out.
        float factor = speedFactor(player);
        // A factor of 0 would divide by zero, and 1 or more leaves nothing to undo.
        if (factor < 1.0f && factor > 0.0f)
        {
            BlockState at = player.m_9236_().m_8055_(player.m_20183_());
            // Mirrors speedFactor: the block at the feet if its factor isn't 1.0, otherwise the
            // one below.
            Block source =
                at.m_60734_().m_49961_() != 1.0f
                    ? at.m_60734_()
                    : player.m_9236_().m_8055_(below(player)).m_60734_();
            if (ignored.contains(source))
            {
                Vec3 motion = player.m_20184_();
                // Only horizontal motion is restored. For example, factor 0.4 turns x = 0.04 back
                // into 0.1.
                player.m_20334_(motion.f_82479_ / factor, motion.f_82480_, motion.f_82481_ / factor);
            }
        }
    }

    /** The movement factor the ground under the player imposes, 1.0 when none. */
    static float speedFactor(Player player)
    {
        BlockState at = player.m_9236_().m_8055_(player.m_20183_());
        float factor = at.m_60734_().m_49961_();
        // Water and bubble columns keep their own factor; elsewhere a neutral
        // block defers to the one below.
        if (at.m_60713_(Blocks.f_49990_) || at.m_60713_(Blocks.f_50628_)) return factor;
        // A factor of exactly 1.0 at the feet means that block is neutral.
        return factor == 1.0f
            ? player.m_9236_().m_8055_(below(player)).m_60734_().m_49961_()
            : factor;
    }

    private static BlockPos below(Player player)
    {
        // Just over half a block under the box's bottom. Feet at y = 64.0 give 63.499999, i.e.
        // block 63.
        return BlockPos.m_274561_(
            player.m_20185_(), player.m_20191_().f_82289_ - 0.500001, player.m_20189_());
    }

    private static Iterable<BlockPos> inside(Player player)
    {
        AABB box = player.m_20191_();
        // The box is shrunk by 1e-7 so a block merely touching a face isn't counted.
        return BlockPos.m_121940_(
            BlockPos.m_274561_(box.f_82288_ + 1.0e-7, box.f_82289_ + 1.0e-7, box.f_82290_ + 1.0e-7),
            BlockPos.m_274561_(box.f_82291_ - 1.0e-7, box.f_82292_ - 1.0e-7, box.f_82293_ - 1.0e-7));
    }

    private NimbleMoves() {}
}
