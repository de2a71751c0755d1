package co.elberio.PathCraft.world;

import co.elberio.PathCraft.config.PathCraftConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.OptionalInt;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDestroyBlockEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Enforcement surface for locked containers: right-click picks the lock, left-click
 * and breaking force it, and other ways of destroying the block release its lock.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class LockEvents {

    /** Item tag {@code pathcraft:fragile}. */
    public static final TagKey<Item> FRAGILE =
            TagKey.m_203882_(Registries.f_256913_, Objects.requireNonNull(ResourceLocation.m_135820_("pathcraft:fragile")));

    /** Who left-clicked which locked block, so the matching ABORT can be cancelled. */
    private static final Map<UUID, BlockPos> HIT = new HashMap<>();

    /** Breaks this module forces itself — the break gate must not cancel them. */
    private static final Set<BlockPos> FORCING = new HashSet<>();

    /**
     * HIGH priority lets the lock take the click before normal-priority handlers. A click already
     * cancelled is left alone.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onUse(PlayerInteractEvent.RightClickBlock event) {
        if (event.isCanceled() || !(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(player.m_9236_() instanceof ServerLevel level)) return;

        // Secondary use with something in either hand: leave the click alone.
        if (player.m_36341_()
                && (!player.m_21205_().m_41619_() || !player.m_21206_().m_41619_())) return;

        // Empty means no closed lock here. The value is passed on to the pick attempt.
        OptionalInt dc = Locks.closed(level, event.getPos(), level.m_213780_());
        if (dc.isEmpty()) return;

        // It's a lock: take the event, and attempt the pick from the main hand only
        // so one click doesn't fire twice.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        // The event fires once per hand, and both are cancelled, but only the main-hand pass
        // picks.
        if (event.getHand() == InteractionHand.MAIN_HAND) {
            Lockpicking.attempt(player, event.getPos(), event.getHitVec(), dc.getAsInt());
        }
    }

    /** Left-clicking a locked block (outside creative): START cancels the click and
     *  begins forcing; ABORT stops forcing and cancels the abort for the block that
     *  was hit. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onHit(PlayerInteractEvent.LeftClickBlock event) {
        if (event.isCanceled() || !(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(player.m_9236_() instanceof ServerLevel level) || player.m_7500_()) return;
        BlockPos pos = event.getPos();
        switch (event.getAction()) {
            case START -> {
                var dc = Locks.closed(level, pos, level.m_213780_());
                if (dc.isEmpty()) return;
                event.setCanceled(true);
                // Only a START on a locked block records a position. ABORT later compares against
                // it.
                HIT.put(player.m_20148_(), pos.m_7949_());
                Lockpicking.force(player, pos);
            }
            case ABORT -> {
                Lockpicking.stopForcing(player, pos);
                // An ABORT at any other block still stops forcing, but it is not cancelled and
                // leaves HIT as it is.
                if (pos.equals(HIT.get(player.m_20148_()))) {
                    HIT.remove(player.m_20148_());
                    event.setCanceled(true);
                }
            }
            default -> {}
        }
    }

    /** Creative breaks release the lock; breaks forced by this module complete the
     *  forcing; any other break of a locked block is cancelled and turned into forcing. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)
                || !(player.m_9236_() instanceof ServerLevel level)) return;
        BlockPos pos = event.getPos();
        // The creative check comes first, so creative breaks always release the lock, even inside
        // a forcing window.
        if (player.m_7500_()) {
            Locks.release(level, pos);
        } else if (FORCING.contains(pos)) {
            Lockpicking.forced(level, player, pos);
        } else if (Locks.closed(level, pos, level.m_213780_()).isPresent()) {
            // The block stays, and the break attempt is turned into forcing instead.
            event.setCanceled(true);
            Lockpicking.force(player, pos);
        }
    }

    /** Break the block through the player's game mode, with the FORCING window
     *  open so the break gate lets it through. */
    static void breakForced(ServerLevel level, ServerPlayer player, BlockPos pos) {
        // FORCING is keyed by position only, not by level or player. The finally removes the
        // position even if the break throws, so later ordinary breaks still hit the gate.
        FORCING.add(pos);
        try {
            player.f_8941_.m_9280_(pos);
        } finally {
            FORCING.remove(pos);
        }
    }

    /** Drop the lock of every block an explosion affects. */
    @SubscribeEvent
    public static void onExplosion(ExplosionEvent.Detonate event) {
        if (event.getLevel() instanceof ServerLevel level) {
            // Releases every affected position, whether or not the block ends up destroyed.
            for (BlockPos pos : event.getAffectedBlocks()) Locks.release(level, pos);
        }
    }

    /** Mob griefing bypasses the player-only BreakEvent, so release the lock here. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onMobDestroys(LivingDestroyBlockEvent event) {
        if (event.getEntity().m_9236_() instanceof ServerLevel level) {
            Locks.release(level, event.getPos());
        }
    }

    /**
     * Lazy arming: loaded chunks are queued and their containers decided a few
     * chunks per tick instead of all at once.
     */
    private static final Set<ChunkKey> PENDING = new LinkedHashSet<>();
    /**
     * At 20 ticks a second that is 160 chunks a second, so a full queue of 4096 drains in 512
     * ticks.
     */
    private static final int CHUNKS_PER_TICK = 8;
    /** Cap on queued chunks; loads past it are not queued. */
    private static final int MAX_PENDING = 4096;

    private record ChunkKey(ServerLevel level, long chunk) {}

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        // Once the queue is full, newly loaded chunks are never armed by this path. The
        // LinkedHashSet keeps load order and ignores a chunk that is already queued.
        if (event.getLevel() instanceof ServerLevel level
                && PENDING.size() < MAX_PENDING) {
            PENDING.add(new ChunkKey(level, event.getChunk().m_7697_().m_45588_()));
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || PENDING.isEmpty()) return;
        List<ChunkKey> batch = new ArrayList<>(CHUNKS_PER_TICK);
        Iterator<ChunkKey> it = PENDING.iterator();
        // Keys leave the queue before they are decided, so a chunk that fails is not retried.
        while (batch.size() < CHUNKS_PER_TICK && it.hasNext()) {
            batch.add(it.next());
            it.remove();
        }
        for (ChunkKey key : batch) decideChunk(key.level(), new ChunkPos(key.chunk()));
    }

    /** Examine one loaded chunk's containers: decide undecided ones, or release all when locking is off. */
    public static void decideChunk(ServerLevel level, ChunkPos at) {
        LevelChunk chunk = level.m_7726_().m_7131_(at.f_45578_, at.f_45579_);
        // A chunk that is no longer available is skipped and not queued again.
        if (chunk == null) return;
        // Read once per chunk, not once per container.
        boolean on = PathCraftConfig.LOCKED_CONTAINERS.get();
        // Iterating a copy keeps changes made by the Locks calls from affecting the loop.
        for (BlockEntity entity : new ArrayList<>(chunk.m_62954_().values())) {
            if (!(entity instanceof RandomizableContainerBlockEntity chest)) continue;
            if (!on) {
                Locks.release(chest);
            } else if (!chest.getPersistentData().m_128425_("pathcraft_lock", 10)) {  // 10 = compound tag
                // The result is discarded; the call is made only so that undecided containers get
                // decided.
                Locks.closed(level, chest.m_58899_(), level.m_213780_());
            }
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Static maps outlive a stopped server in the same process, so they are emptied here.
        PENDING.clear();
        HIT.clear();
        FORCING.clear();
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        HIT.remove(event.getEntity().m_20148_());
    }

    private LockEvents() {}
}
