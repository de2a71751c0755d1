package co.elberio.PathCraft.angler;

import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.rules.AnglerRules;
import co.elberio.PathCraft.skills.SkillService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.items.ItemHandlerHelper;

/**
 * Lava fishing for characters with the {@code lava_angler} feature.
 *
 * <p>Using a rod while looking at lava within reach lays a line on it, without a
 * vanilla hook. After a wait the line bites, with a splash and lava particles, and
 * reeling in during the bite window rolls the lava fishing table into the player's
 * inventory. Fire resistance is needed to cast and to keep the line; walking too far
 * away, losing the rod, dying or the lava going away also end it.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class LavaAngling {

    /** How far away the lava can be cast at. */
    public static final double RANGE = 12.0;

    /** Past this distance from the line the player has walked away and it ends. */
    public static final double LEASH = 20.0;

    /** The loot table lava fishing rolls. */
    public static final ResourceLocation TABLE = Objects.requireNonNull(
            ResourceLocation.m_135820_("pathcraft:gameplay/lava_fishing"));

    /**
     * bite is the game time the fish takes the line. window is the last game time a reel still
     * catches, 30 ticks after bite. sounded marks that the bite's splash has played.
     */
    public record Line(BlockPos at, long bite, long window, boolean sounded) {}

    /**
     * In onUse, only STARTED and NO_FIRE_RESISTANCE consume the rod use; the other two leave it to
     * vanilla.
     */
    public enum Result { STARTED, NOT_LAVA, NO_FIRE_RESISTANCE, NOT_ABLE }

    /**
     * One line per player. An entry goes on reel, end, logout or server stop.
     */
    private static final Map<UUID, Line> LINES = new HashMap<>();

    private LavaAngling() {}

    public static boolean able(ServerPlayer player) {
        return CharacterService.compiled(player).featuresOfType("pathcraft:lava_angler")
                .findAny().isPresent();
    }

    public static Line lineOf(ServerPlayer player) {
        return LINES.get(player.m_20148_());
    }

    private static ItemStack rod(ServerPlayer player) {
        // Main hand first, then off hand. The empty stack means no rod, which ends a live line.
        return player.m_21205_().m_41720_() instanceof FishingRodItem
                ? player.m_21205_()
                : player.m_21206_().m_41720_() instanceof FishingRodItem
                ? player.m_21206_() : ItemStack.f_41583_;
    }

    /**
     * The game time of the next bite: a random wait passed through the angler rules with
     * the rod's Lure level and the Lure-Time rate, plus a short random delay.
     */
    private static long nextBite(ServerPlayer player, ServerLevel level) {
        double rate = SkillService.rate(player, "pathcraft:profession_angler", "pathcraft:lure_time");
        int speed = EnchantmentHelper.m_44916_(rod(player));
        // The fixed 20 ticks and the second random part are added after the rules, so the rod's
        // Lure level and the rate do not scale them.
        int base = 100 + level.f_46441_.m_188503_(500);
        int ticks = AnglerRules.wait(base, speed, rate) + 20
                + level.f_46441_.m_188503_(60);
        return level.m_46467_() + ticks;
    }

    /**
     * Cast at the lava at {@code at}.
     *
     * <p>The caster must be able to fish lava, the block must hold lava, and the caster
     * must have fire resistance; only then is the line laid.
     */
    public static Result begin(ServerPlayer player, BlockPos at) {
        ServerLevel level = player.m_284548_();
        // Checked in this order so a caster who cannot fish lava, or is not aiming at lava, is
        // left to vanilla before fire resistance is asked for.
        if (!able(player)) {
            return Result.NOT_ABLE;
        }
        if (!level.m_6425_(at).m_205070_(FluidTags.f_13132_)) {
            return Result.NOT_LAVA;
        }
        if (!player.m_21023_(MobEffects.f_19607_)) {
            return Result.NO_FIRE_RESISTANCE;
        }
        long bite = nextBite(player, level);
        // A new cast replaces any earlier line of the same player.
        LINES.put(player.m_20148_(), new Line(at.m_7949_(), bite, bite + AnglerRules.BITE_WINDOW, false));
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11941_, SoundSource.NEUTRAL,
                0.5F, 0.4F / (level.f_46441_.m_188501_() * 0.4F + 0.8F));
        return Result.STARTED;
    }

    public static void end(ServerPlayer player) {
        LINES.remove(player.m_20148_());
    }

    /** Make the next bite on the player's line due now. */
    public static void biteNow(ServerPlayer player) {
        Line line = LINES.get(player.m_20148_());
        if (line != null) {
            long now = player.m_9236_().m_46467_();
            // Resets sounded so this bite also splashes.
            LINES.put(player.m_20148_(), new Line(line.at(), now, now + AnglerRules.BITE_WINDOW, false));
        }
    }

    /** Roll the lava table with the rod's Luck of the Sea and the player's luck. */
    public static List<ItemStack> roll(ServerPlayer player, BlockPos at) {
        ServerLevel level = player.m_284548_();
        ItemStack rod = rod(player);
        int luck = EnchantmentHelper.m_44904_(rod)
                + (int) player.m_36336_();
        LootParams params = new LootParams.Builder(level)
                .m_287286_(LootContextParams.f_81460_, Vec3.m_82512_(at))
                .m_287286_(LootContextParams.f_81463_, rod)
                .m_287286_(LootContextParams.f_81455_, player)
                .m_287239_(luck).m_287235_(LootContextParamSets.f_81414_);
        List<ItemStack> loot = new ArrayList<>(level.m_7654_().m_278653_()
                .m_278676_(TABLE).m_287195_(params));

        // double_catch: on a successful chance roll the whole catch is copied once more.
        double doubled = CharacterService.compiled(player)
                .featuresOfType("pathcraft:double_catch")
                .mapToDouble(f -> f.number("chance", 0.0D))
                .max().orElse(0.0D);
        if (doubled > 0.0D && level.f_46441_.m_188500_() < doubled) {
            // Iterates a snapshot, so the added copies do not join the loop. Worked: a chance of
            // 0.25 doubles about one catch in four.
            new ArrayList<>(loot).forEach(stack -> loot.add(stack.m_41777_()));
        }
        return loot;
    }

    /**
     * Pull the line during the bite window and the catch comes up; pull early, or late,
     * and nothing does. The line is spent either way.
     */
    public static List<ItemStack> reel(ServerPlayer player) {
        // Removed first, so the line is spent whatever follows and a second use cannot reel it
        // again.
        Line line = LINES.remove(player.m_20148_());
        if (line == null) {
            return List.of();
        }
        ServerLevel level = player.m_284548_();
        long now = level.m_46467_();
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11939_,
                SoundSource.NEUTRAL, 1.0F, 0.4F / (level.f_46441_.m_188501_() * 0.4F + 0.8F));
        // Both ends are inclusive: a reel at bite, or at window 30 ticks later, still catches.
        if (now < line.bite() || now > line.window()) {
            return List.of();
        }
        List<ItemStack> loot = roll(player, line.at());
        for (ItemStack stack : loot) {
            // Stacks go straight to the inventory rather than being thrown, each with its own orb.
            ItemHandlerHelper.giveItemToPlayer(player, stack.m_41777_());
            level.m_7967_(new ExperienceOrb(level,
                    player.m_20185_(), player.m_20186_() + 0.5D, player.m_20189_() + 0.5D,
                    level.f_46441_.m_188503_(6) + 1));
        }
        // The rod takes one point of wear for the catch, except in creative.
        ItemStack held = rod(player);
        if (!held.m_41619_() && !player.m_150110_().f_35937_) {
            // The hand is picked in the same main-then-off order as rod(), so the wear lands on
            // the rod that was found.
            InteractionHand hand = player.m_21205_().m_41720_() instanceof FishingRodItem
                    ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
            held.m_41622_(1, player, p -> p.m_21190_(hand));
        }
        return loot;
    }

    /** The lava block the angler is looking at within reach, or null. */
    private static BlockPos target(ServerPlayer player) {
        // Reach is RANGE. A hit that is not a block, or a block without lava, yields null.
        HitResult hit = player.m_19907_(RANGE, 1.0F, true);
        return hit instanceof BlockHitResult block && hit.m_6662_() == HitResult.Type.BLOCK
                && player.m_9236_().m_6425_(block.m_82425_()).m_205070_(FluidTags.f_13132_)
                ? block.m_82425_() : null;
    }

    /**
     * Using a rod reels in a live lava line, or casts a new one at the lava the player
     * is looking at.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onUse(PlayerInteractEvent.RightClickItem event) {
        // Skipped on the client.
        if (event.getLevel().f_46443_ || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!(event.getItemStack().m_41720_() instanceof FishingRodItem)) {
            return;
        }
        // Any rod use reels a live line, even if the feature has since been lost. The use is
        // consumed whether or not anything was caught.
        if (LINES.containsKey(player.m_20148_())) {
            reel(player);
            player.m_21011_(event.getHand(), true);
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            return;
        }
        // A rod already cast into water is vanilla's line to reel, not a new one to lay.
        if (player.f_36083_ != null || !able(player)) {
            return;
        }
        BlockPos at = target(player);
        if (at == null) {
            return;
        }
        Result result = begin(player, at);
        // Without fire resistance the use is still consumed, with a message, so vanilla does not
        // cast either.
        if (result == Result.NO_FIRE_RESISTANCE) {
            player.m_5661_(Component.m_237115_("pathcraft.angler.lava.no_fire_resistance"), true);
        }
        if (result == Result.NOT_LAVA || result == Result.NOT_ABLE) {
            return; // left to vanilla's own cast
        }
        player.m_21011_(event.getHand(), true);
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    /** Ticks the player's lava line, if there is one. */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // The empty check skips every per-player lookup while nobody fishes lava.
        if (event.phase != TickEvent.Phase.END || LINES.isEmpty()
                || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        if (LINES.containsKey(player.m_20148_())) {
            tick(player);
        }
    }

    public static void tick(ServerPlayer player) {
        Line line = LINES.get(player.m_20148_());
        if (line == null) {
            return;
        }
        // The leash is compared to its square, 400 for 20 blocks, so no square root is taken.
        ServerLevel level = player.m_284548_();
        // Any one of these ends the line.
        if (rod(player).m_41619_() || !player.m_6084_()
                || player.m_20238_(Vec3.m_82512_(line.at())) > LEASH * LEASH
                || !level.m_6425_(line.at()).m_205070_(FluidTags.f_13132_)) {
            end(player);
            return;
        }
        // Checked after the other ends, so the burned message only shows for a line that was
        // otherwise still held.
        if (!player.m_21023_(MobEffects.f_19607_)) {
            end(player);
            player.m_5661_(Component.m_237115_("pathcraft.angler.lava.burned"), true);
            return;
        }
        long now = level.m_46467_();
        // The bite splashes once when it comes; a missed window lays a new wait; in
        // between, a small particle rises every ten ticks.
        Vec3 float_ = Vec3.m_82512_(line.at()).m_82520_(0.0D, 0.55D, 0.0D);
        // After the splash, sounded keeps this branch from firing again, so the later branches run
        // for the rest of the window.
        if (now >= line.bite() && !line.sounded()) {
            level.m_5594_(null, line.at(), SoundEvents.f_11940_, SoundSource.NEUTRAL,
                    0.5F, 1.0F + (level.f_46441_.m_188501_() - level.f_46441_.m_188501_()) * 0.4F);
            level.m_8767_(ParticleTypes.f_123756_,
                    float_.f_82479_, float_.f_82480_, float_.f_82481_, 12, 0.3D, 0.1D, 0.3D, 0.0D);
            LINES.put(player.m_20148_(), new Line(line.at(), line.bite(), line.window(), true));
        } else if (now > line.window()) {
            // The fish left it and the line sits again: the wait, not a catch.
            long bite = nextBite(player, level);
            // The spot is kept; only the times are laid afresh.
            LINES.put(player.m_20148_(), new Line(line.at(), bite, bite + AnglerRules.BITE_WINDOW, false));
        } else if (now % 10L == 0L) {
            level.m_8767_(ParticleTypes.f_123744_,
                    float_.f_82479_, float_.f_82480_, float_.f_82481_, 1, 0.05D, 0.0D, 0.05D, 0.0D);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // A line does not survive logging out; the next login starts without one.
        LINES.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        LINES.clear();
    }
}
