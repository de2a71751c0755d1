/*
 * Draws particles over live death markers in their own dimensions, sweeps expired markers, and
 * tells a respawned player where their marker is. The server tick handler is the only place expiry
 * runs; it reads and prunes the shared SoulMarkers data. Both handlers read from it, and the
 * respawn path reads the player's toll stacks for its message.
 */
package co.elberio.PathCraft.death;

import co.elberio.PathCraft.character.CharacterEvents;

import java.util.Optional;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The grave made visible: a short column of particles over every live marker,
 * in its own dimension, until it expires.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class SoulMarkerEvents {
	private SoulMarkerEvents() {}

	private static final int PUFF = 20;   // ticks between particle puffs
	private static final int SWEEP = 200; // ticks between expiry sweeps

	@SubscribeEvent
	public static void onServerTick(TickEvent.ServerTickEvent event) {
		MinecraftServer server = event.getServer();
		// The sweep check below sits behind this puff gate, so the sweep runs only on ticks
		// divisible by both PUFF and SWEEP; with 20 and 200 that is every 200 ticks, but a SWEEP
		// that is not a multiple of PUFF would run less often.
		if (event.phase != TickEvent.Phase.END || server == null
				|| server.m_129921_() % PUFF != 0) return;
		long now = server.m_129783_().m_46467_();
		SoulMarkers markers = SoulMarkers.get(server);
		if (server.m_129921_() % SWEEP == 0) markers.expire(now);
		// all(now) leaves out expired markers, so an opened or owed grave kept past expiry by the
		// sweep shows no particles.
		for (SoulMarkers.Marker m : markers.all(now)) {
			ServerLevel level = level(server, m.dimension());
			if (level == null || !level.m_46749_(m.pos())) continue;
			double x = m.pos().m_123341_() + 0.5, z = m.pos().m_123343_() + 0.5;
			level.m_8767_(ParticleTypes.f_123746_, x, m.pos().m_123342_() + 0.8, z,
					4, 0.15, 0.5, 0.15, 0.01);
			// a different particle once the marker has been raised
			level.m_8767_(m.raised() ? ParticleTypes.f_123810_ : ParticleTypes.f_123745_,
					x, m.pos().m_123342_() + 0.2, z, 1, 0.05, 0.05, 0.05, 0.0);
		}
	}

	/**
	 * Returns null when the dimension string is not a valid resource location or names no level on
	 * this server; callers must check it.
	 */
	static ServerLevel level(MinecraftServer server, String dimension) {
		ResourceLocation id = ResourceLocation.m_135820_(dimension);
		return id == null ? null : server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, id));
	}

	/**
	 * On respawn: where the marker is, how long it waits, and the toll
	 * stacks carried.
	 */
	@SubscribeEvent
	public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
		// A respawn after leaving the End is not a death, so there is no marker or toll to report.
		if (event.isEndConquered()) return;
		if (!(event.getEntity() instanceof ServerPlayer player)) return;
		if (!CharacterEvents.of(player).hasSheet()) return;
		tellMarker(player);
		if (CharacterEvents.of(player).tollStacks() > 0)
			player.m_213846_(Component.m_237110_("pathcraft.toll.given",
					CharacterEvents.of(player).tollStacks()));
	}

	public static boolean tellMarker(ServerPlayer player) {
		long now = player.m_9236_().m_46467_();
		Optional<SoulMarkers.Marker> marker = SoulMarkers.get(player.f_8924_)
				.of(player.m_20148_(), now);
		if (marker.isEmpty()) {
			player.m_213846_(Component.m_237115_("pathcraft.marker.none"));
			return false;
		}
		SoulMarkers.Marker m = marker.get();
		player.m_213846_(Component.m_237110_("pathcraft.marker.where",
				m.pos().m_123341_(), m.pos().m_123342_(), m.pos().m_123343_(), m.dimension(),
				(m.expires() - now) / 1200));
		return true;
	}

}
