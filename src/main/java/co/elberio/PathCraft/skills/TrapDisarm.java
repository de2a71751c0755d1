/*
 * Lets a player disarm trap blocks by hand. A right-click on a block that dc rates, with both held
 * stacks empty, starts a skill check in attempt. The check either disarms at once or starts a
 * timed job through Works that disarms when it finishes. disarm removes the trap block. With the
 * salvage feature it also returns sculk-type blocks as items, and inside a structure tagged
 * TRAPPED it breaks the nearest TNT and dispenser blocks with drops.
 */
package co.elberio.PathCraft.skills;

import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.item.Works;
import co.elberio.PathCraft.model.CompiledCharacter;
import co.elberio.PathCraft.rules.SkillChecks;
import co.elberio.PathCraft.world.Lockpicking;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.OptionalInt;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.TripWireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "pathcraft")
public final class TrapDisarm {
    /**
     * Skill whose bonus, read through the compiled character, feeds every check here.
     */
    public static final String SKILL = "pathcraft:disable_device";
    public static final int STRING_DC = 15;
    public static final int PLATE_DC = 20;
    public static final int SENSOR_DC = 20;
    public static final int SHRIEKER_DC = 25;
    /**
     * The salvage scan box reaches 8 blocks out sideways, 8 down and 3 up from the disarmed block,
     * giving 17 by 12 by 17 positions.
     */
    public static final int PARTS_RADIUS = 8;
    public static final int PARTS_BELOW = 8;
    public static final int PARTS_ABOVE = 3;
    public static final int MAX_TNT = 12;
    public static final int MAX_DISPENSERS = 4;
    public static final TagKey<Structure> TRAPPED = TagKey.m_203882_(
            Registries.f_256944_, new ResourceLocation("pathcraft", "trapped"));
    /**
     * Key the timed disarm job is registered under with Works.
     */
    static final String WORKING = "pathcraft.trap.disarming";

    /**
     * Maps a block to its difficulty, or empty when it is not a disarmable trap. The empty case is
     * what both onUse and disarm use to tell trap blocks apart.
     */
    public static OptionalInt dc(BlockState state) {
        if (state.m_60713_(Blocks.f_50267_) || state.m_60713_(Blocks.f_50266_)) {
            return OptionalInt.of(STRING_DC);
        }
        if (state.m_60713_(Blocks.f_50165_) || state.m_60713_(Blocks.f_50709_)) {
            return OptionalInt.of(PLATE_DC);
        }
        if (state.m_60713_(Blocks.f_152500_) || state.m_60713_(Blocks.f_276595_)) {
            return OptionalInt.of(SENSOR_DC);
        }
        if (state.m_60713_(Blocks.f_220858_)) return OptionalInt.of(SHRIEKER_DC);
        return OptionalInt.empty();
    }

    /**
     * Covers exactly the blocks in the SENSOR_DC and SHRIEKER_DC groups.
     */
    private static boolean isSculk(BlockState state) {
        return state.m_60713_(Blocks.f_152500_) || state.m_60713_(Blocks.f_276595_)
                || state.m_60713_(Blocks.f_220858_);
    }

    public static boolean salvages(CompiledCharacter c) {
        return c.featuresOfType("pathcraft:salvage_traps").findAny().isPresent();
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onUse(PlayerInteractEvent.RightClickBlock event) {
        if (event.isCanceled()
                || !(event.getEntity() instanceof ServerPlayer player)
                || !(player.m_9236_() instanceof ServerLevel level)
                || !player.m_36341_() || !player.m_21205_().m_41619_()
                || !player.m_21206_().m_41619_()) {
            return;
        }
        OptionalInt dc = dc(level.m_8055_(event.getPos()));
        if (dc.isEmpty() || !level.m_7966_(player, event.getPos())) return;
        // Both hands' interactions are cancelled with SUCCESS, so neither hand does its normal
        // action. Only the main-hand pass calls attempt, so one click rolls one check.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (event.getHand() == InteractionHand.MAIN_HAND) {
            attempt(player, event.getPos(), dc.getAsInt());
        }
    }

    public static double bonus(ServerPlayer player) {
        return CharacterService.compiled(player).skillBonus(SKILL);
    }

    public static void attempt(ServerPlayer player, BlockPos pos, int dc) {
        // A player already running a job gets no second check.
        if (Works.working(player)) return;
        ServerLevel level = player.m_284548_();
        double bonus = bonus(player);
        SkillChecks.Result result = Fortune.check(
                player, bonus, dc, Steadiness.threatened(player), false);
        switch (result.outcome()) {
            case TAKE_10 -> disarm(level, player, pos);
            case TAKE_20 -> {
                // Converts seconds to ticks at 20 per second, with a floor of one second. For
                // example, 6 s at time factor 0.5 gives 60 ticks, while 0.4 s at factor 1 gives 8,
                // which is raised to 20.
                long total = Math.max(20L, Math.round(
                        result.channelSeconds() * Lockpicking.timeFactor(player) * 20.0));
                // The block is captured now, so the job's condition stops it if that block is
                // replaced or the player becomes threatened.
                Block block = level.m_8055_(pos).m_60734_();
                Works.begin(player, new Works.Job(
                        WORKING, pos, level.m_46467_() + total, total,
                        p -> level.m_8055_(pos).m_60713_(block) && !Steadiness.threatened(p),
                        p -> disarm(level, p, pos)));
            }
            case TAKE_20_BLOCKED -> refuse(player, Component.m_237115_(
                    "pathcraft.trap.threatened"));
            // Arguments are the DC, the bonus rounded down and DC minus 20. For example, DC 25
            // with bonus 3.7 gives 25, 3 and 5.
            case IMPOSSIBLE -> refuse(player, Component.m_237110_(
                    "pathcraft.trap.too_hard",
                    dc, (int) Math.floor(bonus), dc - 20));
            // Any other outcome does nothing.
            default -> { }
        }
    }

    private static void refuse(ServerPlayer player, Component why) {
        player.m_5661_(why, true);
    }

    static void disarm(ServerLevel level, ServerPlayer player, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        // Re-checked because a timed job ends ticks after the roll, and the block may have changed
        // by then.
        if (dc(state).isEmpty()) return;
        boolean salvage = salvages(CharacterService.compiled(player));
        if (isSculk(state)) {
            // Sculk-type blocks are replaced outright with flag 3 rather than broken. Salvage
            // drops the block itself as an item.
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
            if (salvage) {
                Block.m_49840_(level, pos, new ItemStack(state.m_60734_()));
            }
            level.m_5594_(null, pos, SoundEvents.f_144213_,
                    SoundSource.BLOCKS, 0.2F, 1.2F);
            return;
        }
        if (state.m_60713_(Blocks.f_50267_)) {
            // The property is set with flag 4 before the block is broken with drops.
            level.m_7731_(pos, state.m_61124_(TripWireBlock.f_57592_, true), 4);
        }
        level.m_46953_(pos, true, player);
        level.m_5594_(null, pos, SoundEvents.f_12525_,
                SoundSource.BLOCKS, 0.5F, 1.4F);
        if (salvage) {
            // Without a tagged structure start at this position, the predicate rejects everything,
            // so nothing else is taken apart.
            StructureStart start = level.m_215010_().m_220491_(pos, TRAPPED);
            int[] taken = takeApart(level, player, pos, start.m_73603_()
                    ? p -> start.m_73601_().m_71051_(p) : p -> false);
            if (taken[0] + taken[1] > 0) {
                player.m_5661_(Component.m_237110_(
                        "pathcraft.trap.salvaged", taken[0], taken[1]), true);
            }
        }
    }

    /**
     * Breaks, with drops and as the player, the two kinds of part inside the scan box that the
     * predicate accepts. Parts are taken nearest first by squared distance, up to MAX_TNT of the
     * first kind and MAX_DISPENSERS of the other. Further parts beyond a cap are skipped while the
     * loop continues. Returns the counts as {tnt, dispensers}.
     */
    public static int[] takeApart(ServerLevel level, ServerPlayer player,
                                  BlockPos from, Predicate<BlockPos> ofTheTrap) {
        List<BlockPos> parts = new ArrayList<>();
        for (BlockPos pos : BlockPos.m_121940_(
                from.m_7918_(-PARTS_RADIUS, -PARTS_BELOW, -PARTS_RADIUS),
                from.m_7918_(PARTS_RADIUS, PARTS_ABOVE, PARTS_RADIUS))) {
            BlockState state = level.m_8055_(pos);
            if ((state.m_60713_(Blocks.f_50077_)
                            || state.m_60713_(Blocks.f_50061_))
                    && ofTheTrap.test(pos)) {
                parts.add(pos.m_7949_());
            }
        }
        parts.sort(Comparator.comparingDouble(p -> p.m_123331_(from)));
        int tnt = 0;
        int dispensers = 0;
        for (BlockPos pos : parts) {
            // parts holds only the two kinds, so any block that is not the first kind is counted
            // as a dispenser.
            boolean isTnt = level.m_8055_(pos).m_60713_(Blocks.f_50077_);
            if (isTnt ? tnt >= MAX_TNT : dispensers >= MAX_DISPENSERS) continue;
            level.m_46953_(pos, true, player);
            if (isTnt) {
                tnt++;
            } else {
                dispensers++;
            }
        }
        return new int[] { tnt, dispensers };
    }

    private TrapDisarm() { }
}
