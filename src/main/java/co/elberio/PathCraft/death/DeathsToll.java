package co.elberio.PathCraft.death;

import co.elberio.PathCraft.character.CharacterEvents;
import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.character.PlayerCharacter;
import co.elberio.PathCraft.character.PlayerNames;
import co.elberio.PathCraft.config.PathCraftConfig;
import co.elberio.PathCraft.model.CharacterSheet;
import co.elberio.PathCraft.model.FeatureSpec;
import co.elberio.PathCraft.rules.TollRules;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The Toll: each death of a player with a sheet adds a stack, up to
 * MAX_STACKS, unless Death Ward is active. Stacks wear off one at a time over
 * a configured interval. The stacks and remaining ticks ride the
 * PlayerCharacter; every death also leaves a soul marker.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class DeathsToll {
	private DeathsToll() {}

	public static final int MAX_STACKS = 3;
	public static final String DEATH_WARD = "pathcraft:death_ward";
	public static final long DAY = 24000L;

	/** The rules-side spec list for a stack count — delegates to TollRules. */
	public static List<FeatureSpec> features(int stacks) {
		return TollRules.features(stacks);
	}

	public static boolean enabled(ServerPlayer player) {
		return PathCraftConfig.DEATHS_TOLL.get()
				&& (rule == null || player.m_9236_().m_46469_().m_46207_(rule));
	}

	/** Erosion interval, solo-halved, timeless-body-halved (at least a minute). */
	public static int duration(ServerPlayer player) {
		// Ticks per minute are 1200, so 10 minutes gives 12000; solo halves that to 6000 and
		// timeless body to 3000. The one-minute floor applies only on the timeless step, so solo
		// alone can go below 1200.
		int d = PathCraftConfig.TOLL_MINUTES.get() * 1200;
		if (CharacterService.solo(player.f_8924_)) d /= 2;
		if (CharacterService.compiled(player).featuresOfType("pathcraft:timeless_body")
				.findAny().isPresent()) {
			d = Math.max(1200, d / 2);
		}
		return d;
	}

	public static void add(ServerPlayer player) {
		PlayerCharacter pc = CharacterEvents.of(player);
		// Stacks stop at MAX_STACKS, but every death still restarts the timer at a full duration,
		// even at the cap.
		pc.setToll(Math.min(MAX_STACKS, pc.tollStacks() + 1), duration(player));
		CharacterEvents.mirror(player);
	}

	public static boolean removeOne(ServerPlayer player) {
		PlayerCharacter pc = CharacterEvents.of(player);
		if (pc.tollStacks() < 1) return false;
		// The next stack gets a fresh full interval. When the last stack goes, the timer is
		// reloaded too, but onTick ignores it at zero stacks.
		pc.setToll(pc.tollStacks() - 1, duration(player));
		CharacterEvents.mirror(player);
		return true;
	}

	public static boolean clear(ServerPlayer player) {
		PlayerCharacter pc = CharacterEvents.of(player);
		// Returns false with nothing to clear, and then skips the mirror call.
		if (pc.tollStacks() < 1) return false;
		pc.setToll(0, 0);
		CharacterEvents.mirror(player);
		return true;
	}

	// --- death: gain the stack, leave the marker ------------------------------------

	@SubscribeEvent
	public static void onDeath(LivingDeathEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player)) return;
		PlayerCharacter pc = CharacterEvents.of(player);
		// Only players with a sheet gain stacks or leave markers.
		if (!pc.hasSheet()) return;
		long now = player.m_9236_().m_46467_();
		// Death Ward intercepts: no stack, marker still left
		boolean ward = pc.buffs().stream().anyMatch(
				b -> b.spell().equals(DEATH_WARD) && b.activeAt(now));
		// The marker is left even when the toll is off or the ward absorbed the stack.
		if (enabled(player) && !ward) add(player);
		leaveMarker(player, event.getSource());
	}

	private static void leaveMarker(ServerPlayer player, DamageSource source) {
		// A Repose domain keeps the marker two days (48000 ticks) instead of one.
		long days = hasDomain(player, "pathcraft:repose") ? 2 : 1;
		String cause = source.m_6157_(player).getString();
		// put replaces this owner's earlier marker, so only the latest death counts.
		SoulMarkers.get(player.f_8924_).put(new SoulMarkers.Marker(
				player.m_20148_(), PlayerNames.of(player),
				player.m_9236_().m_46472_().m_135782_().toString(), player.m_20183_(),
				player.m_9236_().m_46467_() + DAY * days, cause, false, lostExperience(player)));
	}

	/** Xp lost beyond Minecraft's drop (level × 7, capped at 100); none under keepInventory or for spectators. */
	static int lostExperience(ServerPlayer player) {
		if (player.m_9236_().m_46469_().m_46207_(GameRules.f_46133_)
				|| player.m_5833_()) return 0;
		// At level 10 with 160 total xp the drop is 70, so 90 is lost. At level 20 the drop is
		// capped at 100.
		return Math.max(0, player.f_36079_ - Math.min(player.f_36078_ * 7, 100));
	}

	private static boolean hasDomain(ServerPlayer player, String domain) {
		CharacterSheet sh = CharacterEvents.of(player).sheet();
		return sh != null && sh.faith() != null && sh.faith().domains().contains(domain);
	}

	// --- erosion ---------------------------------------------------------------------

	@SubscribeEvent
	public static void onTick(TickEvent.PlayerTickEvent event) {
		// END phase only, so the countdown moves once per tick, not twice.
		if (event.phase != TickEvent.Phase.END) return;
		if (!(event.player instanceof ServerPlayer player)) return;
		PlayerCharacter pc = CharacterEvents.of(player);
		if (pc.tollStacks() < 1) return;
		// A stack lasts exactly the duration: from d down to 1 takes d−1 ticks, and the next tick
		// removes it.
		if (pc.tollTicks() > 1) {
			pc.setToll(pc.tollStacks(), pc.tollTicks() - 1);
			return;
		}
		removeOne(player);
		player.m_5661_(Component.m_237110_(
				"pathcraft.toll.worn_off", CharacterEvents.of(player).tollStacks()), true);
	}

	// Game rule that can switch the toll off; unset means the config alone decides
	public static GameRules.Key<GameRules.BooleanValue> rule;
}
