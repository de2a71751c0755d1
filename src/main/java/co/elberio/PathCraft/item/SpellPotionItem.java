/*
 * Defines the spell potion item. The of method stores a spell id and caster level through
 * SpellItemData. Using the item hands off to ItemUtils.m_150959_, with the DRINK animation and a
 * length of 32 from m_8105_. m_5922_ casts the stored spell through ItemCasting.drink on the
 * server, then shrinks the stack and hands back a glass bottle. The name and tooltip are built
 * from the same spell data as the scroll's, with a base-name fallback.
 */
package co.elberio.PathCraft.item;

import co.elberio.PathCraft.spell.ItemCasting;
import co.elberio.PathCraft.spell.SpellItemData;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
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
 * A spell potion: drinking it casts its spell. Outside creative mode one potion is used up
 * and a glass bottle is left behind.
 */
public final class SpellPotionItem extends Item {

	public SpellPotionItem() {
		super(new Properties().m_41487_(16));
	}


	/** A spell potion of {@code spell} at {@code casterLevel}. */
	public static ItemStack of(String spell, int casterLevel) {
		ItemStack stack = new ItemStack(PathCraftItems.SPELL_POTION.get());
		SpellItemData.write(stack, spell, casterLevel, -1);
		return stack;
	}

	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		// Start drinking.
		return ItemUtils.m_150959_(level, player, hand);
	}

	@Override
	public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
		// A stack with no spell data casts nothing, but it is still used up below.
		if (!level.f_46443_ && entity instanceof ServerPlayer serverPlayer) {
			SpellItemData.of(stack).ifPresent(d ->
					ItemCasting.drink(serverPlayer, d.spell(), d.casterLevel()));
		}
		// When the player's m_150110_().f_35937_ flag is set, the stack comes back unchanged and
		// no bottle is made.
		if (entity instanceof Player player && player.m_150110_().f_35937_) return stack;
		stack.m_41774_(1);
		ItemStack bottle = new ItemStack(Items.f_42590_);
		// With a single potion the stack shrinks to empty, and the bottle itself is returned as
		// the held stack. With three, two remain and the bottle goes to the inventory instead.
		if (stack.m_41619_()) return bottle;
		// If m_36054_ cannot add the bottle, m_36176_ drops it. A non-player entity with potions
		// left over gets no bottle.
		if (entity instanceof Player player && !player.m_150109_().m_36054_(bottle)) {
			player.m_36176_(bottle, false);
		}
		return stack;
	}

	@Override
	public int m_8105_(ItemStack stack) {
		return 32;
	}

	@Override
	public UseAnim m_6164_(ItemStack stack) {
		return UseAnim.DRINK;
	}

	@Override
	public Component m_7626_(ItemStack stack) {
		return SpellItemData.of(stack)
				.map(d -> (Component) Component.m_237110_("item.pathcraft.spell_potion.of",
						SpellItemData.name(d.spell())))
				.orElseGet(() -> super.m_7626_(stack));
	}

	@Override
	public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
		SpellItemData.of(stack).ifPresent(d -> {
			tooltip.add(Component.m_237110_("pathcraft.item.caster_level", d.casterLevel()).m_130940_(ChatFormatting.GRAY));
			String key = "pathcraft.spell." + d.spell().replace(':', '.') + ".desc";
			tooltip.add(Component.m_237115_(key).m_130940_(ChatFormatting.DARK_GRAY));
		});
	}

	@Override
	public boolean m_5812_(ItemStack stack) {
		// Returns true for every stack, whatever its data.
		return true;
	}
}
