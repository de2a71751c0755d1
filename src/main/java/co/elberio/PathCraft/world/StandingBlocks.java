/*
 * Lets a player put temporary platform blocks at an aimed spot and take back their own, and keeps
 * a per-player record of where those platforms stand. place passes TICKS to TempBlocks, tags the
 * block entity with the player's UUID, appends the spot to that player's deque and clears the
 * oldest spots once the deque holds more than MAX. The static PLACED map is shared by place,
 * count, a tick handler that prunes vanished spots and draws particles, and the logout handler,
 * which drops the player's whole record.
 */
package co.elberio.PathCraft.world;

import co.elberio.PathCraft.spell.TempBlocks;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Temporary platform blocks that players can place in mid-air. */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class StandingBlocks {

    /** How long a created platform lasts. */
    public static final long TICKS = 12000L; // 10 minutes
    /** Most platforms a single player may keep standing at once. */
    public static final int MAX = 12;

    /**
     * REACH is the ray length in aimed, and AIR_DISTANCE is how far along the look vector the spot
     * lies when the ray hits nothing; a block 6 away is missed, so the spot falls 4 ahead.
     */
    private static final double REACH = 5.0;
    private static final double AIR_DISTANCE = 4.0;
    /**
     * Oldest spot first, newest last, keyed by player UUID; it lives only in memory and is cleared
     * on logout, so MAX counts only platforms recorded since login.
     */
    private static final Map<UUID, Deque<GlobalPos>> PLACED = new HashMap<>();

    private StandingBlocks() {
    }

    /** The spot the player is aiming at, next to the block they're looking at. */
    public static BlockPos aimed(ServerPlayer player) {
        Vec3 eye = player.m_146892_();
        Vec3 end = eye.m_82549_(player.m_20154_().m_82490_(REACH));
        BlockHitResult hit = player.m_9236_().m_45547_(new ClipContext(
                eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        // A hit block yields the neighbouring cell on the hit face, so the platform sits against
        // what the player looks at.
        if (hit.m_6662_() == HitResult.Type.BLOCK) {
            return hit.m_82425_().m_121945_(hit.m_82434_());
        }
        /* Looking at empty sky: a block floats a little in front of you. */
        return BlockPos.m_274446_(eye.m_82549_(player.m_20154_().m_82490_(AIR_DISTANCE)));
    }

    /** @return whether a block was placed there. */
    public static boolean place(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.m_284548_();
        BlockState there = level.m_8055_(pos);
        if (level.m_151570_(pos) || (!there.m_60795_() && !there.m_247087_())) {
            return false;
        }
        // Refusing an existing platform keeps a cell from being recorded twice, and refusing cells
        // that overlap the player's m_20191_ box stops the player being placed inside the block.
        if (there.m_60713_(PathCraftWorld.STANDING_BLOCK.get()) || player.m_20191_().m_82381_(new AABB(pos))) {
            return false;
        }

        TempBlocks.place(level, pos, PathCraftWorld.STANDING_BLOCK.get().m_49966_(), TICKS);
        // The owner set here is what remove checks; a cell without a StandingBlockEntity gets no
        // owner, and remove will then always refuse it.
        if (level.m_7702_(pos) instanceof StandingBlockEntity stand) {
            stand.setOwner(player.m_20148_());
        }

        Deque<GlobalPos> mine = PLACED.computeIfAbsent(player.m_20148_(), id -> new ArrayDeque<>());
        mine.addLast(GlobalPos.m_122643_(level.m_46472_(), pos.m_7949_()));
        // With MAX at 12, the 13th placement removes the first entry, which is set to air only if
        // it still holds a standing block, so a cell reused for something else is left alone.
        while (mine.size() > MAX) {
            GlobalPos oldest = mine.removeFirst();
            ServerLevel otherLevel = player.f_8924_.m_129880_(oldest.m_122640_());
            if (otherLevel != null && otherLevel.m_8055_(oldest.m_122646_()).m_60713_(PathCraftWorld.STANDING_BLOCK.get())) {
                otherLevel.m_46597_(oldest.m_122646_(), Blocks.f_50016_.m_49966_());
            }
        }
        level.m_5594_(null, pos, SoundEvents.f_144048_, SoundSource.PLAYERS, 0.8f, 1.4f);
        return true;
    }

    /** @return whether one of the player's own platforms was taken away. */
    public static boolean remove(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.m_284548_();
        if (!level.m_8055_(pos).m_60713_(PathCraftWorld.STANDING_BLOCK.get())
                || !(level.m_7702_(pos) instanceof StandingBlockEntity stand)
                || !player.m_20148_().equals(stand.owner())) {
            return false;
        }
        // The spot stays in PLACED until the next tick pass sees the block gone.
        level.m_46597_(pos, Blocks.f_50016_.m_49966_());
        level.m_5594_(null, pos, SoundEvents.f_144242_, SoundSource.PLAYERS, 0.8f, 1.2f);
        return true;
    }

    public static int count(UUID player) {
        // An unknown player reads as 0 without an entry being added to the map.
        return PLACED.getOrDefault(player, new ArrayDeque<>()).size();
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs only in the END phase for server players, on one tick in 20.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)
                || player.f_19797_ % 20 != 3) return;
        Deque<GlobalPos> mine = PLACED.get(player.m_20148_());
        if (mine == null) return;

        /* Forget platforms that are no longer there; unloaded ones are kept. */
        mine.removeIf(spot -> {
            // A spot whose level can't be found is dropped as well.
            ServerLevel level = player.f_8924_.m_129880_(spot.m_122640_());
            return level == null
                    || (level.m_46805_(spot.m_122646_())
                        && !level.m_8055_(spot.m_122646_()).m_60713_(PathCraftWorld.STANDING_BLOCK.get()));
        });

        for (GlobalPos spot : mine) {
            // The m_123331_ value is compared against 32*32 = 1024, so only same-dimension spots
            // within that bound get particles.
            if (spot.m_122640_() == player.m_9236_().m_46472_()
                    && spot.m_122646_().m_123331_(player.m_20183_()) < 32 * 32) {
                player.m_284548_().m_8624_(player, ParticleTypes.f_175830_, false,
                        spot.m_122646_().m_123341_() + 0.5, spot.m_122646_().m_123342_() + 0.5, spot.m_122646_().m_123343_() + 0.5,
                        3, 0.3, 0.3, 0.3, 0.0);
            }
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Platforms already placed stay in the world, but they no longer count toward MAX or get
        // pruned or trimmed.
        PLACED.remove(event.getEntity().m_20148_());
    }
}
