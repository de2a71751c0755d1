/*
 * Implements every alchemical item through one Item class whose behaviour branches on its Kind.
 * Using it from the hand does one of four things: throwable kinds launch a ThrownAlchemy carrying
 * the stack, antitoxin starts a drinking use, a bomb does nothing, and sunrod or tindertwig cast a
 * spell through ItemCasting. A finished drink clears poison, records the immunity deadline in
 * Antitoxin and hands back an empty bottle. The tooltip is a translated description keyed by the
 * kind's name.
 */
package co.elberio.PathCraft.item;

import co.elberio.PathCraft.entity.PathCraftEntities;
import co.elberio.PathCraft.entity.ThrownAlchemy;
import co.elberio.PathCraft.spell.ItemCasting;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * An alchemical item — thrown, or used in the hand.
 *
 * <ul>
 *   <li><b>{@code thrown}</b> kinds fly off as a {@link ThrownAlchemy}.</li>
 *   <li><b>Sunrod</b> casts the light spell and <b>Tindertwig</b> the spark spell.</li>
 *   <li><b>Antitoxin</b> is drunk and suppresses poison while it lasts.</li>
 * </ul>
 */
public final class AlchemicalItem extends Item {

    /**
     * The thrown flag alone selects the throwing branch in use. Kinds without it fall through to
     * the antitoxin, bomb and spell checks, in that order.
     */
    public enum Kind {
        FIRE(true), ACID(true), THUNDER(true), SMOKE(true), TANGLE(true),
        HOLY(true), UNHOLY(true),
        ANTITOXIN(false), SUNROD(false), TINDERTWIG(false), BOMB(false);

        private final boolean thrown;
        Kind(boolean thrown) { this.thrown = thrown; }
        public boolean thrown() { return thrown; }
    }

    private final Kind kind;

    public AlchemicalItem(Kind kind) {
        // Stacks to 16.
        super(new Properties().m_41487_(16));
        this.kind = kind;
    }

    public Kind kind() { return kind; }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        if (kind.thrown()) {
            // The sound plays before the side check, so it runs on both sides. Its pitch is 0.4
            // divided by a random value from 0.8 to 1.2, giving roughly 0.33 to 0.5.
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12437_, SoundSource.PLAYERS, 0.5F, 0.4F / (level.m_213780_().m_188501_() * 0.4F + 0.8F));
            // Only the server spawns the flask. It gets the player as owner and the stack, and it
            // starts 0.1 below eye height.
            if (!level.f_46443_) {
                ThrownAlchemy flask = new ThrownAlchemy((EntityType) PathCraftEntities.THROWN_ALCHEMY.get(), level);
                flask.m_5602_(player);
                flask.m_6034_(player.m_20185_(), player.m_20188_() - 0.1, player.m_20189_());
                flask.m_37446_(stack);
                // Launches along the player's facing, tilted 10 degrees upward, at speed 0.8 with
                // inaccuracy 1.0.
                flask.m_37251_(player, player.m_146909_(), player.m_146908_(), -10.0F, 0.8F, 1.0F);
                level.m_7967_(flask);
            }
            // Players with the instant-build (creative) ability keep the item; everyone else loses
            // one.
            if (!player.m_150110_().f_35937_) stack.m_41774_(1);
            return InteractionResultHolder.m_19092_(stack, level.f_46443_);
        }

        // Only starts the drinking use. The effect is applied when the use completes, in the
        // finish-using method below.
        if (kind == Kind.ANTITOXIN) return ItemUtils.m_150959_(level, player, hand);

        // A bomb does nothing when used from the hand.
        if (kind == Kind.BOMB) return InteractionResultHolder.m_19098_(stack);

        // Sunrod casts the light spell, tindertwig the spark spell.
        if (!level.f_46443_ && player instanceof ServerPlayer sp) {
            // Only sunrod and tindertwig reach this line, so every kind other than sunrod casts
            // spark.
            String spell = kind == Kind.SUNROD ? "pathcraft:light" : "pathcraft:spark";
            // One item is spent only when the cast reports success and the player lacks
            // instant-build, so a failed cast costs nothing.
            if (ItemCasting.invoke(sp, spell, 1) && !player.m_150110_().f_35937_) stack.m_41774_(1);
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        // Server only: clears any current poison first, then stores the immunity deadline so that
        // new poison is refused.
        if (kind == Kind.ANTITOXIN && !level.f_46443_) {
            entity.m_21195_(MobEffects.f_19614_);
            Antitoxin.give(entity);
        }
        // Creative drinkers keep the flask and get no bottle.
        if (entity instanceof Player p && p.m_150110_().f_35937_) return stack;
        stack.m_41774_(1);
        ItemStack empty = new ItemStack(Items.f_42590_);
        // When the last flask has been drunk, the bottle takes its place in the hand.
        if (stack.m_41619_()) return empty;
        // Otherwise the bottle goes into the inventory, or is dropped when the inventory has no
        // room.
        if (entity instanceof Player p && !p.m_150109_().m_36054_(empty)) p.m_36176_(empty, false);
        return stack;
    }

    /**
     * Antitoxin takes 32 ticks to drink. Every other kind returns 0 because none of them starts a
     * use.
     */
    @Override public int m_8105_(ItemStack stack) { return kind == Kind.ANTITOXIN ? 32 : 0; }
    @Override public UseAnim m_6164_(ItemStack stack) { return kind == Kind.ANTITOXIN ? UseAnim.DRINK : UseAnim.NONE; }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Builds the key from the lower-case kind name, so SUNROD reads
        // pathcraft.alchemy.sunrod.desc, and shows it in grey.
        tooltip.add(Component.m_237115_("pathcraft.alchemy." + kind.name().toLowerCase(Locale.ROOT) + ".desc")
                .m_130940_(ChatFormatting.GRAY));
    }
}
