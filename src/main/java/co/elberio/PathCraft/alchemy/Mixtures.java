/*
 * Combines the potions in a player's two hands into one new potion when the player uses a
 * main-hand potion on any cauldron block and the compiled character has the mixtures feature.
 * Effects are read through BrewerMarks.effects, so duration and potency marks are baked in before
 * merge keeps one instance per effect type. The result carries a flag, and a flagged stack in
 * either hand blocks a later mix. Both inputs shrink by one while the mixture and an empty bottle
 * go to the player.
 */
package co.elberio.PathCraft.alchemy;

import co.elberio.PathCraft.character.CharacterService;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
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
import net.minecraft.world.level.block.AbstractCauldronBlock;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.items.ItemHandlerHelper;

/**
 * Mixtures: two held potions are combined at a cauldron into one. A
 * mixture cannot itself be mixed again.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class Mixtures {
    /**
     * Boolean NBT flag set on every stack that mix produces.
     */
    public static final String TAG = "pathcraft:mixture";

    private Mixtures() {
    }

    public static boolean mixture(ItemStack potion) {
        // Checks that a tag exists first, so an untagged stack reads false.
        return potion.m_41782_() && potion.m_41783_().m_128471_(TAG);
    }

    /** The feature exists only for those who took Mixtures. */
    public static boolean able(ServerPlayer player) {
        return CharacterService.compiled(player).featuresOfType("pathcraft:mixtures").findAny().isPresent();
    }

    /** The higher amplifier wins; at equal amplifier the longer duration wins. */
    public static List<MobEffectInstance> merge(List<MobEffectInstance> a,
                                                List<MobEffectInstance> b) {
        var result = new ArrayList<MobEffectInstance>();

        // a's effects are visited before b's, so on an exact tie a's instance stays. Example: X at
        // amplifier 0 for 600 ticks against X at amplifier 0 for 1200 keeps the 1200 one, while
        // amplifier 1 for 300 ticks beats amplifier 0 for 9600.
        for (var effect : Stream.concat(a.stream(), b.stream()).toList()) {
            var existing = result.stream().filter(e -> e.m_19544_() == effect.m_19544_()).findFirst().orElse(null);

            if (existing == null) {
                result.add(new MobEffectInstance(effect));
            } else if (effect.m_19564_() > existing.m_19564_()
                    || (effect.m_19564_() == existing.m_19564_() && effect.m_19557_() > existing.m_19557_())) {
                result.set(result.indexOf(existing), new MobEffectInstance(effect));
            }
        }

        return result;
    }

    /** Mixes the two held potions; empty if not possible. */
    public static ItemStack mix(ServerPlayer player) {
        var mainHand = player.m_21205_();
        var offHand = player.m_21206_();
        var mainEffects = effectsOf(mainHand);
        var offEffects = effectsOf(offHand);

        // An empty stack signals failure to the caller; a hand without effects refuses silently,
        // while a mixture in either hand refuses with a message.
        if (mainEffects.isEmpty() || offEffects.isEmpty()) {
            return ItemStack.f_41583_;
        } else if (mixture(mainHand) || mixture(offHand)) {
            player.m_5661_(Component.m_237115_(
                    "pathcraft.mixture.again"), true);
            return ItemStack.f_41583_;
        }

        var merged = merge(mainEffects, offEffects);
        var mixed = new ItemStack(Items.f_42589_);
        PotionUtils.m_43552_(mixed, merged);
        // The colour is computed from the merged effects and stored explicitly on the new stack.
        mixed.m_41784_().m_128405_("CustomPotionColor",
                PotionUtils.m_43564_(merged));
        mixed.m_41784_().m_128379_(TAG, true);
        mixed.m_41714_(Component.m_237115_("pathcraft.mixture")
                .m_130938_(style -> style.m_131155_(false)));

        // The inputs are used up only when the player ability flag checked here is off.
        if (!player.m_150110_().f_35937_) {
            mainHand.m_41774_(1);
            offHand.m_41774_(1);
        }

        ItemHandlerHelper.giveItemToPlayer(player, mixed.m_41777_());
        ItemHandlerHelper.giveItemToPlayer(player,
                new ItemStack(Items.f_42590_));
        return mixed;
    }

    /** Using a potion on a cauldron while holding another potion in the off hand mixes the two. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onUse(PlayerInteractEvent.RightClickBlock event) {
        // HIGH priority runs this before normal-priority listeners such as
        // GrandDiscoveries.onUseOnBlock, and once it cancels, those listeners don't receive the
        // event by default. A sneaking mix at a cauldron therefore does not also drink for good.
        if (!(event.getEntity() instanceof ServerPlayer player)
                || event.getHand() != InteractionHand.MAIN_HAND
                || !(player.m_9236_() instanceof ServerLevel level)
                || !(level.m_8055_(event.getPos()).m_60734_() instanceof AbstractCauldronBlock)
                || !event.getItemStack().m_150930_(Items.f_42589_)
                || !player.m_21206_().m_150930_(Items.f_42589_)
                || !able(player)) {
            return;
        }

        // only when both hands hold actual effects — otherwise the normal interaction proceeds
        if (effectsOf(event.getItemStack()).isEmpty() || effectsOf(player.m_21206_()).isEmpty()) return;

        // mix returns an empty stack when it refuses, so the sound, particles and swing follow
        // only a real mixture.
        if (!mix(player).m_41619_()) {
            var pos = event.getPos();
            level.m_5594_(null, pos, SoundEvents.f_11772_,
                    SoundSource.BLOCKS, 0.8F, 1.0F);
            level.m_8767_(ParticleTypes.f_123772_,
                    pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5, 8, 0.2D, 0.1D, 0.2D, 0.0D);
            player.m_21011_(InteractionHand.MAIN_HAND, true);
        }

        // The event is cancelled even when mix refused, so the cauldron's own interaction never
        // runs once both hands hold effects.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    private static List<MobEffectInstance> effectsOf(ItemStack stack) {
        // Any stack that is not a plain potion counts as having no effects.
        return stack.m_150930_(Items.f_42589_) ? BrewerMarks.effects(stack) : List.of();
    }
}
