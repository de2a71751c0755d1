/*
 * Keeps one death marker per player in the world's saved data, and tracks whether each grave has
 * been opened and what xp it still holds or owes. Writers go through put, replace, remove and
 * expire, and each marks the data dirty on change so it is saved. Lookups come in two kinds: those
 * given a game time ignore markers whose expiry is at or before it, and the AnyTime ones do not.
 * The record is immutable; changes build a new Marker and store it back with replace.
 */
package co.elberio.PathCraft.death;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Death markers, left where the player died. One marker per player, latest
 * death wins.
 */
public final class SoulMarkers extends SavedData {
	private static final String NAME = "pathcraft_soul_markers";

	public record Marker(UUID owner, String name, String dimension, BlockPos pos,
			long expires, String cause, boolean raised, int xp, int owed) {
		public Marker(UUID owner, String name, String dimension, BlockPos pos,
				long expires, String cause, boolean raised) {
			this(owner, name, dimension, pos, expires, cause, raised, 0, 0);
		}

		public Marker(UUID owner, String name, String dimension, BlockPos pos,
				long expires, String cause, boolean raised, int xp) {
			this(owner, name, dimension, pos, expires, cause, raised, xp, 0);
		}

		public Marker raised(boolean value) {
			return new Marker(owner, name, dimension, pos, expires, cause, value, xp, owed);
		}

		public Marker restored(boolean playing) {
			// a playing owner gains the xp now; an absent one is owed it (login pays)
			return new Marker(owner, name, dimension, pos, expires, cause, raised,
					0, playing ? owed : owed + xp);
		}

		public Marker paid() {
			// Clears only owed; xp is left as it was.
			return new Marker(owner, name, dimension, pos, expires, cause, raised, xp, 0);
		}
	}

	private final List<Marker> markers = new ArrayList<>();

	/**
	 * Held in the overworld's data storage under NAME, loaded through load on first access or
	 * created empty.
	 */
	public static SoulMarkers get(MinecraftServer server) {
		return server.m_129783_().m_8895_().m_164861_(
				SoulMarkers::load, SoulMarkers::new, NAME);
	}

	public void put(Marker marker) {
		// Dropping the owner's old marker first keeps the one-per-owner rule that the findFirst
		// lookups and replace rely on.
		markers.removeIf(m -> m.owner().equals(marker.owner()));
		markers.add(marker);
		m_77762_();
	}

	/** The owner's marker, if not yet expired. */
	public Optional<Marker> of(UUID owner, long gameTime) {
		return markers.stream()
				.filter(m -> m.owner().equals(owner) && m.expires() > gameTime)
				.findFirst();
	}

	/** The owner's marker, expired or not. */
	public Optional<Marker> ofAnyTime(UUID owner) {
		return markers.stream().filter(m -> m.owner().equals(owner)).findFirst();
	}

	/** The nearest marker in the dimension within the radius, expired or not. */
	public Optional<Marker> nearAnyTime(String dimension,
			BlockPos at, double radius) {
		// Distances are compared squared against radius squared: with radius 6 the limit is 36, so
		// a marker 3 and 4 blocks away on two axes (25) is found.
		return markers.stream()
				.filter(m -> m.dimension().equals(dimension)
						&& m.pos().m_123331_(at) <= radius * radius)
				.min(Comparator.comparingDouble(m -> m.pos().m_123331_(at)));
	}

	public Optional<Marker> near(String dimension, BlockPos at,
			double radius, long gameTime) {
		return markers.stream()
				.filter(m -> m.dimension().equals(dimension) && m.expires() > gameTime
						&& m.pos().m_123331_(at) <= radius * radius)
				.min(Comparator.comparingDouble(m -> m.pos().m_123331_(at)));
	}

	/**
	 * Matches by owner only; if the owner has no marker, for example after remove, nothing is
	 * stored and nothing is marked dirty.
	 */
	public void replace(Marker marker) {
		for (int i = 0; i < markers.size(); i++) {
			if (markers.get(i).owner().equals(marker.owner())) {
				markers.set(i, marker);
				m_77762_();
				return;
			}
		}
	}

	public void remove(UUID owner) {
		if (markers.removeIf(m -> m.owner().equals(owner))) m_77762_();
	}

	public List<Marker> all(long gameTime) {
		return markers.stream().filter(m -> m.expires() > gameTime).toList();
	}

	/**
	 * Prunes expired markers. An opened grave stays until its owner comes back to it, and a
	 * marker that still owes an absent owner xp stays until login pays it.
	 */
	public void expire(long gameTime) {
		// A marker counts as expired when expires is at or before gameTime, the same cut-off that
		// of and near use for live markers.
		if (markers.removeIf(m -> m.expires() <= gameTime && !m.raised() && m.owed() < 1)) m_77762_();
	}

	@Override
	public CompoundTag m_7176_(CompoundTag tag) {
		ListTag list = new ListTag();
		for (Marker m : markers) {
			CompoundTag one = new CompoundTag();
			one.m_128362_("owner", m.owner());
			one.m_128359_("name", m.name());
			one.m_128359_("dimension", m.dimension());
			one.m_128405_("x", m.pos().m_123341_());
			one.m_128405_("y", m.pos().m_123342_());
			one.m_128405_("z", m.pos().m_123343_());
			one.m_128356_("expires", m.expires());
			one.m_128359_("cause", m.cause());
			one.m_128379_("raised", m.raised());
			one.m_128405_("xp", m.xp());
			one.m_128405_("owed", m.owed());
			list.add(one);
		}
		tag.m_128365_("markers", list);
		return tag;
	}

	public static SoulMarkers load(CompoundTag tag) {
		SoulMarkers data = new SoulMarkers();
		// 10 is the NBT compound type, so entries of any other type are skipped; keys missing from
		// older saves, such as xp or owed, read as 0.
		for (Tag t : tag.m_128437_("markers", 10)) {
			CompoundTag one = (CompoundTag) t;
			data.markers.add(new Marker(
					one.m_128342_("owner"), one.m_128461_("name"),
					one.m_128461_("dimension"),
					new BlockPos(one.m_128451_("x"), one.m_128451_("y"), one.m_128451_("z")),
					one.m_128454_("expires"), one.m_128461_("cause"),
					one.m_128471_("raised"), one.m_128451_("xp"), one.m_128451_("owed")));
		}
		return data;
	}
}
