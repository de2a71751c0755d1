/*
 * Two sneak-triggered powers, both server-side and each gated on a feature in the player's
 * compiled character. Drinking for good stores the potion's timed effects in the player's
 * persistent data as id|amplifier strings. It first ends the previous set's infinite instances,
 * then applies infinite ones, which onRespawn applies again. Transmuting replaces one fixed block
 * kind with another and counts uses in persistent data against a weekly limit. The week is derived
 * from the level's game time.
 */
package co.elberio.PathCraft.alchemy;

import co.elberio.PathCraft.character.CharacterService;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The Brewer's grand discoveries: the eternal potion, whose lasting
 * effects become permanent, and the Philosopher's Stone, which transmutes
 * a limited number of blocks per week.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class GrandDiscoveries {
    /**
     * Persistent-data key for the list of id|amplifier strings that make up the current eternal
     * set.
     */
    private static final String ETERNAL = "pathcraft_eternal_potion";
    /**
     * Index of the week in which the transmutation count was last reset; a mismatch with the
     * current week zeroes the count.
     */
    private static final String WEEK = "pathcraft_stone_week";
    private static final String TRANSMUTED = "pathcraft_stone_count";
    /** Length of a transmutation week in game ticks (seven in-game days). */
    public static final long WEEK_TICKS = 168_000;

    private GrandDiscoveries() {
    }

    /**
     * NOT_ABLE means the player lacks the feature, NOTHING means the input did not qualify or the
     * limit was hit, and DONE means the action happened; only DONE makes the handlers cancel the
     * event.
     */
    public enum Result { NOT_ABLE, DONE, NOTHING }

    /* ---- The Eternal Potion --------------------------------------------- */

    /** The potion is consumed and its lasting effects become permanent until another eternal potion replaces them. */
    public static Result drinkForGood(ServerPlayer player,
                                      ItemStack potion) {
        // The feature is checked before the item, so a player without it gets NOT_ABLE even for a
        // stack that is not a potion.
        if (CharacterService.compiled(player).featuresOfType("pathcraft:eternal_potion").findAny().isEmpty()) {
            return Result.NOT_ABLE;
        }

        var effects = PotionUtils.m_43547_(potion).stream()
                .filter(effect -> !effect.m_19544_().m_8093_()).toList();

        // A potion with only instant effects gives NOTHING and is left unconsumed, and the old
        // eternal set stays in place.
        if (!potion.m_150930_(Items.f_42589_) || effects.isEmpty()) return Result.NOTHING;

        endEternal(player); // one preparation at a time — the last eternal one ends first
        var ids = new ListTag();
        // Duration is not stored because every eternal effect is applied as infinite; for example,
        // key ns:name at amplifier 2 is stored as "ns:name|2".
        effects.forEach(effect -> ids.add(StringTag.m_129297_(
                ForgeRegistries.MOB_EFFECTS.getKey(effect.m_19544_()) + "|"
                        + effect.m_19564_())));
        player.getPersistentData().m_128365_(ETERNAL, ids);
        // Applies from the stored list rather than from effects, so this path and the respawn path
        // build identical instances.
        applyEternal(player);

        potion.m_41774_(1); // the empty bottle is returned
        // The bottle goes into the inventory when it fits; otherwise it is dropped at the player.
        if (!player.m_150109_().m_36054_(new ItemStack(Items.f_42590_))) {
            player.m_36176_(new ItemStack(Items.f_42590_), false);
        }

        if (player.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123771_,
                    player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 30, .4D, .7D, .4D, .1D);
            level.m_5594_(null, player.m_20183_(),
                    SoundEvents.f_11772_, SoundSource.PLAYERS,
                    1F, .6F);
        }

        return Result.DONE;
    }

    /** Re-applies the eternal effects, e.g. after respawning. */
    public static void applyEternal(ServerPlayer player) {
        for (var tag : player.getPersistentData().m_128437_(ETERNAL, 8)) {
            var parts = tag.m_7916_().split("\\|");
            // Entries whose key no longer parses, or names no registered effect, are skipped; a
            // missing amplifier part means 0.
            var id = ResourceLocation.m_135820_(parts[0]);
            var effect = id == null ? null : ForgeRegistries.MOB_EFFECTS.getValue(id);

            if (effect != null) {
                int amplifier = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
                // Duration -1 makes the instance infinite, and endEternal removes only instances
                // of that kind.
                player.m_7292_(new MobEffectInstance(effect, -1, amplifier, true, false, true));
            }
        }
    }

    /** The effect ids carried eternally. */
    public static List<String> eternal(ServerPlayer player) {
        var result = new ArrayList<String>();

        for (var tag : player.getPersistentData().m_128437_(ETERNAL, 8)) {
            // Keeps only the part before '|', so amplifiers are not part of this list.
            result.add(tag.m_7916_().split("\\|")[0]);
        }

        return result;
    }

    /**
     * Must run before the new list is written, because it reads the old ids through eternal and
     * then deletes the key.
     */
    private static void endEternal(ServerPlayer player) {
        for (var idText : eternal(player)) {
            var id = ResourceLocation.m_135820_(idText);
            var effect = id == null ? null : ForgeRegistries.MOB_EFFECTS.getValue(id);

            if (effect != null) {
                var current = player.m_21124_(effect);

                // only an infinite (eternal) instance is removed — a timed one is left alone
                if (current != null && current.m_267577_()) player.m_21195_(effect);
            }
        }

        player.getPersistentData().m_128473_(ETERNAL);
    }

    /* ---- The Philosopher's Stone ---------------------------------------- */

    /** Transmutes the block at {@code pos}, up to {@code per_week} (default three) times a week. */
    public static Result transmute(ServerPlayer player,
                                   BlockPos pos) {
        var feature = CharacterService.compiled(player).featuresOfType("pathcraft:philosophers_stone").findFirst();

        if (feature.isEmpty()) return Result.NOT_ABLE;

        var level = player.m_284548_();
        // Only one fixed block kind can be transmuted; any other block gives NOTHING and uses no
        // charge.
        if (!level.m_8055_(pos).m_60713_(Blocks.f_50075_)) {
            return Result.NOTHING;
        }

        var data = player.getPersistentData();
        // Integer division buckets game time into weeks; for example, 400,000 ticks / 168,000 =
        // 2.38, which gives week 2.
        long week = level.m_46467_() / WEEK_TICKS;

        // The counter resets lazily on the first use in a new week; no timer is involved.
        if (data.m_128454_(WEEK) != week) {
            data.m_128356_(WEEK, week);
            data.m_128405_(TRANSMUTED, 0);
        }

        // With the default limit of 3, counts 0, 1 and 2 pass, and a fourth attempt in the same
        // week is refused with a status message.
        if (data.m_128451_(TRANSMUTED) >= feature.get().integer("per_week", 3)) {
            player.m_5661_(Component.m_237115_(
                    "pathcraft.philosophers_stone.spent"), true);
            return Result.NOTHING;
        }

        data.m_128405_(TRANSMUTED, data.m_128451_(TRANSMUTED) + 1);
        level.m_46597_(pos, Blocks.f_50074_.m_49966_());
        level.m_8767_(ParticleTypes.f_123748_,
                pos.m_123341_() + .5D, pos.m_123342_() + 1.0D, pos.m_123343_() + .5D, 20, .4D, .4D, .4D, .1D);
        level.m_5594_(null, pos, SoundEvents.f_276532_,
                SoundSource.PLAYERS, 1F, .7F);

        return Result.DONE;
    }

    /* ---- Wiring --------------------------------------------------------- */

    /** Shift-use drinks a held potion for good. */
    @SubscribeEvent
    public static void onUse(PlayerInteractEvent.RightClickItem event) {
        // The event also fires on the client; only a sneaking server player holding the potion
        // item kind continues.
        if (!(event.getEntity() instanceof ServerPlayer player)
                || player.m_9236_().f_46443_ || !player.m_6144_()
                || !event.getItemStack().m_150930_(Items.f_42589_)) {
            return;
        }

        // On NOT_ABLE or NOTHING the event is left alone, so the potion is drunk normally.
        if (drinkForGood(player, event.getItemStack()) == Result.DONE) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    /** Shift-use on a block drinks a held potion for good, or with an empty main hand transmutes. */
    @SubscribeEvent
    public static void onUseOnBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)
                || player.m_9236_().f_46443_ || !player.m_6144_()) {
            return;
        }

        // Only main-hand potions count; if drinking fails, control falls to the transmute check,
        // which needs an empty main hand and so cannot also fire.
        if (event.getItemStack().m_150930_(Items.f_42589_)
                && event.getHand() == InteractionHand.MAIN_HAND
                && drinkForGood(player, event.getItemStack()) == Result.DONE) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            return;
        }

        if (event.getItemStack().m_41619_() && event.getHand() == InteractionHand.MAIN_HAND
                && transmute(player, event.getPos()) == Result.DONE) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    /** The eternal effects return after respawning. */
    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // Respawns after the End has been conquered skip the re-application.
        if (event.getEntity() instanceof ServerPlayer player
                && !event.isEndConquered()) {
            applyEternal(player);
        }
    }
}
