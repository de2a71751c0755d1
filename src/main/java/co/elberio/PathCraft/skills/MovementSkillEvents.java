package co.elberio.PathCraft.skills;

import co.elberio.PathCraft.character.CharacterService;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ElytraItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Server-side movement skill mechanics: Climb Speed (scales upward climb velocity),
 * Elytra Wear (scales elytra durability loss -- fractional amounts accumulate
 * so a 0.25 multiplier wears it at a quarter the vanilla rate), and Forage (a chance
 * to drop a foraged item when breaking a leaf or grass block).
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class MovementSkillEvents {

    // player UUID -> elytra durability last tick, to detect damage delta
    private static final Map<UUID, Integer> ELYTRA_DAMAGE = new HashMap<>();
    // player UUID -> fractional damage carried over between ticks
    private static final Map<UUID, Double> ELYTRA_OWED = new HashMap<>();

    @SubscribeEvent
    public static void onTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase is handled, so the scaling and the wear check run once per tick
        // rather than twice.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Player player = event.player;

        // Climb Speed: scale upward climb motion per tick.
        if (player.m_6147_() && player.m_20184_().f_82480_ > 0.01) {
            double mult = SkillService.rate(player, "pathcraft:athletics", "pathcraft:climb_speed");
            // A rate of effectively 1.0 skips the velocity write altogether.
            if (Math.abs(mult - 1.0) > 1e-9) {
                Vec3 v = player.m_20184_();
                player.m_20334_(v.f_82479_, v.f_82480_ * mult, v.f_82481_);
            }
        }

        // Climb scaling runs on both sides; elytra wear is tracked on the server only.
        if (!(player instanceof ServerPlayer sp)) {
            return;
        }
        wearElytra(sp);
    }

    private static void wearElytra(ServerPlayer sp) {
        ItemStack chest = sp.m_6844_(EquipmentSlot.CHEST);
        // Not gliding, or no elytra worn: the baseline is forgotten, so the next flight starts
        // with no previous value and wear taken in between is never scaled.
        if (!sp.m_21255_() || !(chest.m_41720_() instanceof ElytraItem)) {
            ELYTRA_DAMAGE.remove(sp.m_20148_());
            ELYTRA_OWED.remove(sp.m_20148_());
            return;
        }
        int dmg = chest.m_41773_();
        Integer prev = ELYTRA_DAMAGE.get(sp.m_20148_());
        // The first gliding tick only records the baseline. Damage that went down, as from a
        // repair, is never scaled.
        if (prev != null && dmg > prev) {
            double mult = SkillService.rate(sp, "pathcraft:fly", "pathcraft:elytra_wear");
            // The extra wear per unit of vanilla wear is mult - 1. With mult 0.25 each point adds
            // -0.75, so over 4 points owed reaches -3, three points are undone and the net wear is
            // 1.
            double extra = (dmg - prev) * (mult - 1.0);
            double owed = ELYTRA_OWED.merge(sp.m_20148_(), extra, Double::sum);
            // Extra wear stops two short of m_41776_(), so this loop never adds the last points
            // itself.
            while (owed >= 1.0 && dmg < chest.m_41776_() - 2) {
                dmg++;
                owed -= 1.0;
            }
            // Refunds never take damage below zero.
            while (owed <= -1.0 && dmg > 0) {
                dmg--;
                owed += 1.0;
            }
            chest.m_41721_(dmg);
            // Clamped to [-1, 1]. Any amount the limits blocked is dropped, not carried forward.
            ELYTRA_OWED.put(sp.m_20148_(), Math.max(-1.0, Math.min(1.0, owed)));
        }
        // The baseline is re-read after the write, so the next delta counts only new vanilla wear
        // and not the adjustment made here.
        ELYTRA_DAMAGE.put(sp.m_20148_(), chest.m_41773_());
    }

    /** Fly Collision: scale the damage a player takes flying into walls. */
    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)
                || !event.getSource().m_276093_(DamageTypes.f_268576_)) {
            return;
        }
        // The lowest multiplier among features applies. With no feature it is 1.0.
        double multiplier = CharacterService.compiled(sp).featuresOfType("pathcraft:fly_collision")
                .mapToDouble(a -> a.number("multiplier", 1.0)).min().orElse(1.0);
        // Multipliers above 1.0 are ignored, so this only ever lowers the damage.
        if (multiplier < 1.0) {
            event.setAmount((float) (event.getAmount() * multiplier));
        }
    }

    /** Forage: chance on breaking leaves or grass to pop a single foraged item. */
    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer sp)
                || !(event.getLevel() instanceof Level level) || level.f_46443_ || sp.m_7500_()) {
            return;
        }
        BlockState state = event.getState();
        boolean isLeaves = state.m_204336_(BlockTags.f_13035_);
        boolean isGrass = state.m_60713_(Blocks.f_50034_) || state.m_60713_(Blocks.f_50359_)
                || state.m_60713_(Blocks.f_50035_) || state.m_60713_(Blocks.f_50360_);
        if (!isLeaves && !isGrass) {
            return;
        }

        // The highest chance among features applies. A feature without a chance counts as 0.
        double chance = CharacterService.compiled(sp).featuresOfType("pathcraft:forage")
                .mapToDouble(a -> a.number("chance", 0.0)).max().orElse(0.0);
        // A chance of 0 or less never drops anything. Otherwise a roll under the chance succeeds,
        // so 0.1 drops on roughly one break in ten.
        if (chance <= 0.0 || level.f_46441_.m_188500_() >= chance) {
            return;
        }

        ItemStack drop = forage(isLeaves, level.f_46441_.m_188503_(3));
        BlockPos pos = event.getPos();
        Block.m_49840_(level, pos, drop);
    }

    /** What Forage drops for leaves or grass; roll 0 picks the first of the two items. */
    static ItemStack forage(boolean leaves, int roll) {
        // Roll 0 gives the first item, so with three possible rolls it comes one time in three and
        // the second item two times in three.
        if (leaves) {
            return roll == 0 ? new ItemStack(Items.f_42410_) : new ItemStack(Items.f_42398_);
        }
        return roll == 0 ? new ItemStack(Items.f_42398_) : new ItemStack(Items.f_42404_);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Per-player elytra state is dropped on logout so neither map keeps entries for departed
        // players.
        ELYTRA_DAMAGE.remove(event.getEntity().m_20148_());
        ELYTRA_OWED.remove(event.getEntity().m_20148_());
    }

    private MovementSkillEvents() {
    }
}
