/*
 * Defines the scroll item: of builds a scroll stack that carries a spell id and caster level
 * through SpellItemData, and the overridden methods read that data back to start a cast, name the
 * stack and fill its tooltip. A stack with no spell data falls back to the base item name and gets
 * no tooltip lines.
 */
package co.elberio.PathCraft.item;

import co.elberio.PathCraft.spell.CastService;
import co.elberio.PathCraft.spell.SpellItemData;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * A spell scroll. Using it begins casting its spell; the stack is not consumed in
 * {@code use} itself.
 */
public final class ScrollItem extends Item {

	public ScrollItem() {
		super(new Properties().m_41487_(16));
	}


	/** A scroll of {@code spell} at {@code casterLevel}. */
	public static ItemStack of(String spell, int casterLevel) {
		ItemStack stack = new ItemStack(PathCraftItems.SCROLL.get());
		SpellItemData.write(stack, spell, casterLevel, -1);
		return stack;
	}

	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.m_21120_(hand);
		// Casting starts only when f_46443_ is false and the player is a ServerPlayer.
		// CastService.beginItem gets the hand rather than the stack, and this method leaves the
		// stack untouched.
		if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer) {
			CastService.beginItem(serverPlayer, hand);
		}
		return InteractionResultHolder.m_19092_(stack, level.f_46443_);
	}

	@Override
	public Component m_7626_(ItemStack stack) {
		return SpellItemData.of(stack)
				.map(d -> (Component) Component.m_237110_("item.pathcraft.scroll.of", SpellItemData.name(d.spell())))
				.orElseGet(() -> super.m_7626_(stack));
	}

	@Override
	public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
		SpellItemData.of(stack).ifPresent(d -> {
			tooltip.add(Component.m_237110_("pathcraft.item.caster_level", d.casterLevel()).m_130940_(ChatFormatting.GRAY));
			// Each colon becomes a dot, so the spell id pathcraft:fireball gives the key
			// pathcraft.spell.pathcraft.fireball.desc.
			String key = "pathcraft.spell." + d.spell().replace(':', '.') + ".desc";
			tooltip.add(Component.m_237115_(key).m_130940_(ChatFormatting.DARK_GRAY));
		});
	}
}
