package co.elberio.PathCraft.travel;

import co.elberio.PathCraft.character.PlayerNames;
import co.elberio.PathCraft.rules.TravelRules;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Ten seconds of standing still that record an attunement. */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class AttunementRitual {
	/** Ticks to stand still: 10 seconds. */
	public static final int TICKS = 200;
	/** Distance in blocks the caster may drift and still count as standing. */
	private static final double STILL = 1.5;

	/**
	 * at and dimension are where the ritual started, and ends is the game time it completes.
	 * Health falling below health breaks the ritual.
	 */
	private record Ritual(String name, String dimension, Vec3 at, long ends, float health) {}

	/**
	 * Keyed by player UUID, so each player runs at most one ritual.
	 */
	private static final Map<UUID, Ritual> RITUALS = new HashMap<>();

	/**
	 * Start the ritual for a new place; returns the reason when it is refused. The name and the
	 * free attunement slots are checked before the ritual starts.
	 */
	public static Optional<Component> begin(ServerPlayer player, String raw) {
		String name = TravelRules.cleanName(raw);
		if (name.isEmpty())
			return Optional.of(Component.m_237115_("pathcraft.travel.bad_name"));
		int limit = TravelRules.attunementLimit(Travel.casterLevel(player));
		if (limit < 1)
			return Optional.of(Component.m_237115_("pathcraft.travel.not_caster"));
		Attunements data = Attunements.get(player.f_8924_);
		// Re-attuning an existing name does not need a free slot.
		if (data.find(player.m_20148_(), name).isEmpty()
			&& data.of(player.m_20148_()).size() >= limit)
			return Optional.of(Component.m_237110_("pathcraft.travel.full", limit));
		// Checked after the name and slot checks, so those refusals come first even while a ritual
		// runs.
		if (RITUALS.containsKey(player.m_20148_()))
			return Optional.of(Component.m_237115_("pathcraft.travel.busy"));
		// Ends TICKS game ticks after it starts; TICKS / 20 gives the 10 seconds shown.
		RITUALS.put(player.m_20148_(), new Ritual(name, Travel.dimensionOf(player.m_9236_()),
			player.m_20182_(), player.m_9236_().m_46467_() + TICKS, player.m_21223_()));
		player.m_5661_(Component.m_237110_("pathcraft.travel.begin",
			name, TICKS / 20), true);
		return Optional.empty();
	}

	/** True while the player stands in a ritual. */
	public static boolean attuning(ServerPlayer player) {
		return RITUALS.containsKey(player.m_20148_());
	}

	@SubscribeEvent
	public static void onTick(TickEvent.PlayerTickEvent event) {
		// Runs only in the END phase and on every fifth tick of the player's own count, so a break
		// can be noticed up to 4 ticks late.
		if (event.phase != TickEvent.Phase.END || RITUALS.isEmpty()
			|| !(event.player instanceof ServerPlayer player) || player.f_19797_ % 5 != 0)
			return;
		Ritual ritual = RITUALS.get(player.m_20148_());
		if (ritual == null)
			return;
		// The distance is compared against STILL squared (2.25), so drifting more than 1.5 blocks
		// from the start breaks the ritual.
		boolean broken = !player.m_6084_()
			|| !Travel.dimensionOf(player.m_9236_()).equals(ritual.dimension())
			|| player.m_20182_().m_82557_(ritual.at()) > STILL * STILL
			|| player.m_21223_() < ritual.health(); // Standing still also means not getting hurt.
		if (broken) {
			RITUALS.remove(player.m_20148_());
			player.m_5661_(Component.m_237115_("pathcraft.travel.broken"), true);
			return;
		}
		ServerLevel level = (ServerLevel) player.m_9236_();
		if (level.m_46467_() < ritual.ends()) {
			level.m_8767_(ParticleTypes.f_123809_, player.m_20185_(), player.m_20186_() + 1.0,
				player.m_20189_(), 6, 0.5, 0.6, 0.5, 0.6);
			// Healing raises the health baseline; any later damage breaks the ritual.
			RITUALS.put(player.m_20148_(), new Ritual(ritual.name(), ritual.dimension(),
				ritual.at(), ritual.ends(), Math.max(ritual.health(), player.m_21223_())));
			return;
		}
		// Removed first, so the player no longer counts as attuning when complete runs.
		RITUALS.remove(player.m_20148_());
		complete(player, ritual.name());
	}

	/** Write the attunement where the player stands and show that it is done. */
	public static void complete(ServerPlayer player, String name) {
		// Recorded at the player's current block, which can be up to 1.5 blocks from where the
		// ritual began. For a re-attuned name, put keeps the old shared flag.
		Attunements.get(player.f_8924_).put(player.m_20148_(), PlayerNames.of(player),
			new Attunements.Place(name, Travel.dimensionOf(player.m_9236_()), player.m_20183_(), false));
		((ServerLevel) player.m_9236_()).m_8767_(ParticleTypes.f_123760_,
			player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 40, 0.5, 0.8, 0.5, 0.5);
		player.m_5661_(Component.m_237110_("pathcraft.travel.done", name), true);
	}

	@SubscribeEvent
	public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
		// A logout abandons the ritual; it does not resume when the player returns.
		RITUALS.remove(event.getEntity().m_20148_());
	}

	/** The map is static, so it is cleared when the server stops. */
	@SubscribeEvent
	public static void onServerStopped(ServerStoppedEvent event) {
		RITUALS.clear();
	}

	private AttunementRitual() {}
}
