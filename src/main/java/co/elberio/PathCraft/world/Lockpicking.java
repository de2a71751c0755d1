package co.elberio.PathCraft.world;

import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.item.Works;
import co.elberio.PathCraft.model.CompiledCharacter;
import co.elberio.PathCraft.rules.LootLevel;
import co.elberio.PathCraft.rules.SkillChecks;
import co.elberio.PathCraft.skills.Fortune;
import co.elberio.PathCraft.skills.Steadiness;
import co.elberio.PathCraft.skills.TreasureEvents;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Disable Device checks on locked containers, and forcing them open by hand ({@link #force}).
 */
public final class Lockpicking {

    /**
     * Skill id read by skillBonus; Lockbreaker features add on top of this skill's bonus.
     */
    public static final String SKILL = "pathcraft:disable_device";

    /** Forcing a container takes this many times its normal break time. */
    public static final int FORCE_FACTOR = 3;

    /** Work label of a forcing job. */
    private static final String FORCING = "pathcraft.lock.forcing";

    private Lockpicking() {
    }

    /**
     * The Disable Device bonus plus the bonuses of any Lockbreaker features.
     */
    public static double bonus(final ServerPlayer player) {
        final CompiledCharacter c = CharacterService.compiled(player);
        // Each Lockbreaker feature adds its "bonus" number, 4 when it gives none, so two such
        // features without a number add 8.
        return c.skillBonus(SKILL)
                + c.featuresOfType("pathcraft:lockbreaker").mapToDouble(f -> f.number("bonus", 4)).sum();
    }

    /** Lowest Quick Disable time multiplier for lock picking; 1 without one. */
    public static double timeFactor(final ServerPlayer player) {
        // With several Quick Disable features the smallest multiplier wins: 0.5 and 0.25 give
        // 0.25. Each one defaults to 0.5.
        return CharacterService.compiled(player).featuresOfType("pathcraft:quick_disable")
                .mapToDouble(f -> f.number("time_multiplier", 0.5)).min().orElse(1);
    }

    static boolean lockbreaker(final ServerPlayer player) {
        return CharacterService.compiled(player).featuresOfType("pathcraft:lockbreaker").findAny().isPresent();
    }

    /** Use on a closed locked container: opens it at once, starts a timed job, or refuses. */
    public static void attempt(final ServerPlayer player, final BlockPos pos, final BlockHitResult hit, final int dc) {
        // One job at a time. A use while a job runs is ignored, not queued.
        if (Works.working(player)) return;

        final ServerLevel level = player.m_284548_();
        final String name = Component.m_237115_("pathcraft.lock." + LootLevel.lockName(dc)).getString();
        final CompiledCharacter c = CharacterService.compiled(player);
        // Without the open-locks feature no check is rolled at all.
        if (c.featuresOfType("pathcraft:open_locks").findAny().isEmpty()) {
            refuse(player, pos, Component.m_237110_("pathcraft.lock.no_skill", name, dc));
            return;
        }
        final double bonus = bonus(player);
        final SkillChecks.Result result = Fortune.check(player, bonus, dc, Steadiness.threatened(player), false);
        switch (result.outcome()) {
            case TAKE_10 -> openAndUse(level, player, pos, hit);
            case TAKE_20 -> {
                // Seconds become ticks at 20 per second, with a floor of one second: 6 s at factor
                // 0.5 gives 60 ticks, and 0.02 s still gives 20.
                final long ticks = Math.max(20, Math.round(result.channelSeconds() * timeFactor(player) * 20));
                // The job keeps running only while the container is still closed and locked and
                // the player is not threatened. When it ends, the container is opened and used.
                Works.begin(player, new Works.Job("pathcraft.lock.working", pos, level.m_46467_() + ticks, ticks,
                        p -> Locks.closed(level, pos, level.m_213780_()).isPresent() && !Steadiness.threatened(p),
                        p -> openAndUse(level, p, pos, hit)));
            }
            case TAKE_20_BLOCKED -> refuse(player, pos, Component.m_237115_("pathcraft.lock.threatened"));
            // Shows the bonus floored next to dc - 20: DC 30 with bonus 7.5 gives 7 and 10.
            case IMPOSSIBLE -> refuse(player, pos, Component.m_237110_("pathcraft.lock.too_hard",
                    name, dc, (int) Math.floor(bonus), dc - 20));
            default -> {
            }
        }
    }

    private static void refuse(final ServerPlayer player, final BlockPos pos, final Component why) {
        // A short rattle, then the refusal by action-bar.
        player.m_284548_().m_5594_(null, pos, SoundEvents.f_11748_, SoundSource.BLOCKS, 1, 1);
        player.m_5661_(why, true);
    }

    /** Unlocks the container, plays the opening sound, fires the first-open hook and uses the block. */
    static void openAndUse(final ServerLevel level, final ServerPlayer player, final BlockPos pos, final BlockHitResult hit) {
        // The container is unlocked first so its loot table is back before the first-open hook and
        // the block use below.
        Locks.open(level, pos);
        level.m_5594_(null, pos, SoundEvents.f_12012_, SoundSource.BLOCKS, 0.6F, 1.6F);
        TreasureEvents.onFirstOpen(level, player, pos);
        final BlockState state = level.m_8055_(pos);
        // Uses the block with the main hand, so the container opens right after the check.
        state.m_60664_(level, player, InteractionHand.MAIN_HAND, hit);
    }

    /**
     * Force a locked container by hand: a job lasting {@link #FORCE_FACTOR} times the normal break time
     * (at least one second), which stops if the block, the held item or the lock changes.
     */
    public static void force(final ServerPlayer player, final BlockPos pos) {
        if (Works.working(player)) return;

        final ServerLevel level = player.m_284548_();
        final BlockState state = level.m_8055_(pos);
        final float progress = state.m_60625_(player, level, pos);
        // progress is the share of the block broken per tick. Zero or less counts as 600 ticks.
        // Progress 0.05 gives 20 ticks normally and 60 when forcing.
        final long normal = progress <= 0 ? 600 : (long) Math.ceil(1.0 / progress);
        final long ticks = Math.max(20, normal * FORCE_FACTOR);
        // The held item is captured now, so switching items ends the job.
        final Item tool = player.m_21205_().m_41720_();
        // The job continues only while the same block, the same held item and a closed lock
        // remain.
        Works.begin(player, new Works.Job(
                FORCING, pos, level.m_46467_() + ticks, ticks,
                p -> level.m_8055_(pos).m_60713_(state.m_60734_())
                        && p.m_21205_().m_41720_() == tool
                        && Locks.closed(level, pos, level.m_213780_()).isPresent(),
                p -> LockEvents.breakForced(level, p, pos)));
    }

    /** Stops the player's forcing job at this position. */
    public static void stopForcing(final ServerPlayer player, final BlockPos pos) {
        final Works.Job job = Works.current(player);
        // Only a forcing job at this exact position is stopped. A picking job, or forcing
        // somewhere else, keeps running.
        if (job != null && job.label().equals(FORCING) && job.at().equals(pos)) Works.stop(player, true);
    }

    /** Force done: the loot is unpacked into the container; without Lockbreaker fragile stacks are halved. */
    public static void forced(final ServerLevel level, final ServerPlayer player, final BlockPos pos) {
        if (level.m_7702_(pos) instanceof RandomizableContainerBlockEntity chest) {
            // The table is released first so the unpack below can fill the container before
            // halving.
            Locks.release(chest);
            chest.m_59640_(player);
            if (!lockbreaker(player)) halveFragile(chest);
        }
    }

    /**
     * Removes half of each fragile stack, rounding the loss up ({@code (n + 1) / 2}).
     */
    public static void halveFragile(final Container container) {
        for (int slot = 0; slot < container.m_6643_(); slot++) {
            final ItemStack stack = container.m_8020_(slot);
            // Removes (n + 1) / 2: a stack of 5 loses 3 and keeps 2, and a stack of 1 is emptied.
            if (!stack.m_41619_() && stack.m_204117_(LockEvents.FRAGILE)) stack.m_41774_((stack.m_41613_() + 1) / 2);
        }
        container.m_6596_();
    }
}
