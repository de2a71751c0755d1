/*
 * Connects smithing to the event bus. A sneaking main-hand click on a Blocks.f_50625_ block,
 * holding an item that Masterwork.fits accepts, is cancelled and, on the server, passed to
 * Smithing.begin. At the end of each server tick Works.tick advances the running jobs. Positive
 * damage stops a player's job with true, logout stops it with false, and a server stop clears all
 * jobs. Crafting a SmithingTemplateItem can also give diamonds back.
 */
package co.elberio.PathCraft.item;

import co.elberio.PathCraft.character.CharacterService;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SmithingTemplateItem;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.items.ItemHandlerHelper;

/**
 * Event hooks for smithing: sneak-using the table with a fitting main-hand item starts the
 * work, the server tick runs the jobs, and damage or logout stops them. Also pays the smith's
 * eye refund when a smithing template is crafted.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class SmithingEvents {

	/**
	 * Threshold compared in onCrafted against the m_18947_ count of Items.f_42415_ in the crafting
	 * inventory; a count of 7 or more lets the refund through.
	 */
	public static final int TEMPLATE_DIAMONDS = 7;

	public static boolean claims(Player player, BlockPos table) {
		ItemStack held = player.m_21205_();
		return player.m_6144_()
				&& player.m_9236_().m_8055_(table).m_60713_(Blocks.f_50625_)
				&& Masterwork.fits(held);
	}

	@SubscribeEvent(priority = EventPriority.LOW)
	public static void onUse(PlayerInteractEvent.RightClickBlock event) {
		// This handler runs at LOW priority, so a handler that already cancelled the click or
		// denied block use wins, and this one skips.
		if (event.isCanceled() || event.getUseBlock() == Event.Result.DENY) return;
		if (event.getHand() != InteractionHand.MAIN_HAND) return;
		if (!claims(event.getEntity(), event.getPos())) return;
		// The click is cancelled with SUCCESS on both sides, so the block's own use does not run;
		// only the server branch starts the job.
		event.setCanceled(true);
		event.setCancellationResult(InteractionResult.SUCCESS);
		if (event.getEntity() instanceof ServerPlayer player && !player.m_9236_().f_46443_) {
			Smithing.begin(player, event.getPos());
		}
	}

	/** Crafting a smithing template with enough diamonds in the grid gives back the
	 *  smith's eye refund. */
	@SubscribeEvent
	public static void onCrafted(PlayerEvent.ItemCraftedEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player)) return;
		if (!(event.getCrafting().m_41720_() instanceof SmithingTemplateItem)) return;
		// The refund is the largest template_refund among smiths_eye features, or 0 when there are
		// none. For example, features with 2 and 4 give 4 diamonds.
		int refund = CharacterService.compiled(player)
				.featuresOfType("pathcraft:smiths_eye")
				.mapToInt(f -> f.integer("template_refund", 0)).max().orElse(0);
		if (refund > 0 && event.getInventory().m_18947_(Items.f_42415_)
				>= TEMPLATE_DIAMONDS) {
			ItemHandlerHelper.giveItemToPlayer(player,
					new ItemStack(Items.f_42415_, refund));
		}
	}

	@SubscribeEvent
	public static void onServerTick(TickEvent.ServerTickEvent event) {
		if (event.phase != TickEvent.Phase.END) return;
		// Works.tick is called only in the END phase, once per server tick, with the m_46467_
		// value of the level that m_129783_ returns.
		Works.tick(event.getServer().m_129783_().m_46467_());
	}

	/** Taking damage interrupts the work. */
	@SubscribeEvent
	public static void onHurt(LivingDamageEvent event) {
		// Zero damage does not stop a job. Damage passes true to Works.stop, while logout passes
		// false.
		if (event.getEntity() instanceof ServerPlayer player
				&& event.getAmount() > 0.0F && Works.working(player)) {
			Works.stop(player, true);
		}
	}

	@SubscribeEvent
	public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			Works.stop(player, false);
		}
	}

	@SubscribeEvent
	public static void onServerStopped(ServerStoppedEvent event) {
		// Works is used only through static calls, so its jobs are cleared here when the server
		// stops.
		Works.clear();
	}

	private SmithingEvents() {}
}
