package co.elberio.PathCraft.item;

import co.elberio.PathCraft.character.CharacterEvents;
import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.model.CompiledCharacter;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The Quartermaster feature: fully mends a damaged item using its repair material from the
 * other hand, spending one use from a pool sized by the feature.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class Quartermaster {

	/** The use pool spent by each mend. */
	public static final String POOL = "quartermaster";


	/**
	 * Checks run in this order; REPAIRED is the only result that changes anything.
	 */
	public enum Result { REPAIRED, NOT_ABLE, NOTHING_TO_MEND, NO_MATERIAL, NO_USES }

	/** Uses per rest granted by the feature; 0 without it. */
	public static int uses(CompiledCharacter c) {
		// Highest uses_per_rest among the character's quartermaster features. Each defaults to 1;
		// no feature gives 0.
		return c.featuresOfType("pathcraft:quartermaster")
				.mapToInt(f -> f.integer("uses_per_rest", 1)).max().orElse(0);
	}

	/**
	 * Mends the item in {@code itemHand}, taking the material from the other hand.
	 */
	public static Result mend(ServerPlayer player, InteractionHand itemHand) {
		// Every refusal comes before the pool is touched, so only a mend that will happen spends a
		// use.
		int uses = uses(CharacterService.compiled(player));
		if (uses <= 0) return Result.NOT_ABLE;
		ItemStack item = player.m_21120_(itemHand);
		ItemStack material = player.m_21120_(itemHand == InteractionHand.MAIN_HAND
				? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
		if (!item.m_41768_()) return Result.NOTHING_TO_MEND;
		if (!Smithing.isMaterial(item, material)) return Result.NO_MATERIAL;
		// Nothing has been changed yet when this refuses.
		if (!CharacterEvents.of(player).usePool(POOL, uses, 1)) return Result.NO_USES;
		// A full mend: damage goes to 0 however damaged the item was.
		item.m_41721_(0);
		// The repair material is only spent outside creative mode.
		if (!player.m_150110_().f_35937_) material.m_41774_(1);
		player.m_9236_().m_5594_(null, player.m_20183_(),
				SoundEvents.f_11671_, SoundSource.PLAYERS, 0.5F, 1.5F);
		return Result.REPAIRED;
	}

	/** Sneaking with a damaged main-hand item whose repair material is in the off hand. */
	public static boolean claims(Player player, CompiledCharacter c) {
		ItemStack item = player.m_21205_();
		return player.m_6144_() && uses(c) > 0 && item.m_41768_()
				&& Smithing.isMaterial(item, player.m_21206_());
	}

	/**
	 * HIGH priority so this claims the sneak use before normal-priority handlers see it.
	 */
	@SubscribeEvent(priority = EventPriority.HIGH)
	public static void onUse(PlayerInteractEvent.RightClickItem event) {
		Player player = event.getEntity();
		// Only main-hand uses while sneaking are considered; anything else falls through to normal
		// item use.
		if (event.getHand() != InteractionHand.MAIN_HAND || !player.m_6144_()) return;
		if (claims(player, CharacterService.compiled(player))) {
			// Both sides cancel with SUCCESS, but only the server mends.
			if (player instanceof ServerPlayer server && !player.m_9236_().f_46443_) {
				// claims has already checked the other refusals, so only running out of uses gets
				// a message.
				if (mend(server, InteractionHand.MAIN_HAND) == Result.NO_USES) {
					server.m_5661_(
							Component.m_237115_("pathcraft.quartermaster.no_uses"), true);
				}
			}
			event.setCanceled(true);
			event.setCancellationResult(InteractionResult.SUCCESS);
			return;
		}
	}

	private Quartermaster() {}
}
