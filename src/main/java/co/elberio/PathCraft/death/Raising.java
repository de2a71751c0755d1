package co.elberio.PathCraft.death;

import co.elberio.PathCraft.character.CharacterEvents;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The Raise spells: a marker near the cast position opens, the owner's toll
 * is cleared, and the lost xp can be restored. The material is counted
 * before any of it is spent.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class Raising {
	private Raising() {}

	/** Measured from the caster's position, not from the corpse. */
	public static final double REACH = 6.0;

	public enum Result { DONE, NO_MARKER, ALREADY, NO_MATERIAL }

	public static Optional<SoulMarkers.Marker> markerNear(ServerPlayer caster) {
		return SoulMarkers.get(caster.f_8924_).near(
				caster.m_9236_().m_46472_().m_135782_().toString(), caster.m_20183_(),
				REACH, caster.m_9236_().m_46467_());
	}

	/** Variant with a custom reach that may also find expired markers. */
	public static Optional<SoulMarkers.Marker> markerNear(
			ServerPlayer caster, double reach, boolean anyTime) {
		SoulMarkers markers = SoulMarkers.get(caster.f_8924_);
		String dim = caster.m_9236_().m_46472_().m_135782_().toString();
		return anyTime
				? markers.nearAnyTime(dim, caster.m_20183_(), reach)
				: markers.near(dim, caster.m_20183_(), reach, caster.m_9236_().m_46467_());
	}

	public static Result raise(ServerPlayer caster,
			Item material, int count) {
		// Standard reach, live markers only, no xp payout.
		return raise(caster, material, count, REACH, false, false);
	}

	/**
	 * The full ritual. A second raise of an open grave only restores the
	 * marker's remaining xp (the grave stays open).
	 */
	public static Result raise(ServerPlayer caster,
			Item material, int count, double reach,
			boolean anyTime, boolean obol) {
		Optional<SoulMarkers.Marker> at = markerNear(caster, reach, anyTime);
		if (at.isEmpty()) return Result.NO_MARKER;
		SoulMarkers.Marker marker = at.get();
		// xp is paid only with the obol and only while the marker still holds some. That is why an
		// open grave can be raised again.
		boolean payXp = obol && marker.xp() > 0;
		if (marker.raised() && !payXp) return Result.ALREADY;
		boolean creative = caster.m_150110_().f_35937_;
		// Material is checked only after every refusal, so nothing is spent on NO_MARKER or
		// ALREADY. A repeat xp raise costs material again. Creative casters pay nothing.
		if (!creative && !take(caster, material, count)) return Result.NO_MATERIAL;
		// null when the owner is offline.
		ServerPlayer body = caster.f_8924_.m_6846_()
				.m_11259_(marker.owner());
		// Only the first opening clears the toll. An offline owner's toll is cleared by onLogin
		// instead.
		if (!marker.raised() && body != null) {
			// opening the grave clears the owner's toll
			DeathsToll.clear(body);
			body.m_213846_(Component.m_237110_("pathcraft.raise.opened", caster.m_7755_()));
		}
		marker = marker.raised(true);
		if (payXp) {
			// An online owner gains the xp now. restored moves it into owed for an offline one.
			if (body != null) body.m_6756_(marker.xp());
			marker = marker.restored(body != null);
		}
		// Nothing is written to the markers until every check has passed.
		SoulMarkers.get(caster.f_8924_).replace(marker);
		return Result.DONE;
	}

	/** Simulate-then-spend against the caster's inventory. */
	public static boolean take(ServerPlayer caster,
			Item material, int count) {
		// Counts across all stacks first, so a shortfall leaves the inventory untouched. A count
		// of 0 succeeds without spending.
		int have = 0;
		for (ItemStack s : caster.m_150109_().f_35974_) {
			if (s.m_150930_(material)) have += s.m_41613_();
		}
		if (have < count) return false;
		int left = count;
		for (ItemStack s : caster.m_150109_().f_35974_) {
			if (left <= 0) break;
			if (!s.m_150930_(material)) continue;
			// Spends in inventory order, possibly across several stacks.
			int take = Math.min(left, s.m_41613_());
			s.m_41774_(take);
			left -= take;
		}
		return true;
	}

	public enum Return { DONE, NOT_OPEN, NO_PLACE }

	/** Recall to an opened grave. */
	public static Return comeBack(ServerPlayer player) {
		SoulMarkers markers = SoulMarkers.get(player.f_8924_);
		// Expired markers still count here; only the opened flag matters.
		Optional<SoulMarkers.Marker> found = markers.ofAnyTime(player.m_20148_());
		if (found.isEmpty() || !found.get().raised()) return Return.NOT_OPEN;
		SoulMarkers.Marker m = found.get();
		ServerLevel level =
				SoulMarkerEvents.level(player.f_8924_, m.dimension());
		// The marker is kept when its dimension can't be resolved, so a later attempt can still
		// work.
		if (level == null) return Return.NO_PLACE;
		// +0.5 centres on the block; facing is kept.
		player.m_8999_(level, m.pos().m_123341_() + 0.5, m.pos().m_123342_(),
				m.pos().m_123343_() + 0.5, player.m_146908_(), player.m_146909_());
		markers.remove(player.m_20148_());
		DeathsToll.clear(player);
		return Return.DONE;
	}

	/** On login, an opened grave clears the toll and pays any xp owed. */
	@SubscribeEvent
	public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player)) return;
		Optional<SoulMarkers.Marker> owed = SoulMarkers.get(player.f_8924_)
				.ofAnyTime(player.m_20148_());
		// Returns early only when there are no stacks and nothing is owed.
		if (CharacterEvents.of(player).tollStacks() < 1
				&& (owed.isEmpty() || owed.get().owed() < 1)) return;
		// a marker opened while the player was away
		Optional<SoulMarkers.Marker> opened = SoulMarkers.get(player.f_8924_)
				.ofAnyTime(player.m_20148_());
		if (opened.isPresent() && opened.get().raised()) {
			DeathsToll.clear(player);
			// paid() zeroes owed, so the xp is granted only once.
			if (opened.get().owed() > 0) {
				player.m_6756_(opened.get().owed());
				SoulMarkers.get(player.f_8924_).replace(opened.get().paid());
			}
		}
	}
}
