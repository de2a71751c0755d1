package co.elberio.PathCraft.travel;

import co.elberio.PathCraft.character.PlayerNames;
import co.elberio.PathCraft.party.Parties;
import co.elberio.PathCraft.party.PartyData;
import co.elberio.PathCraft.rules.TravelRules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Every place each caster has attuned, kept as saved data of the overworld.
 */
public final class Attunements extends SavedData {
	private static final String NAME = "pathcraft_attunements";

	/** One attunement: the caster's name for it, its dimension and position, and whether it is
	 * shared with the caster's party. */
	public record Place(String name, String dimension, BlockPos pos, boolean shared) {
		public Place withShared(boolean value) {
			return new Place(name, dimension, pos, value);
		}
	}

	/**
	 * A provider of waystone places for a player, queried again on every lookup.
	 */
	public interface Source {
		List<Attunements.Place> places(MinecraftServer server, UUID player);
	}

	/**
	 * Copy-on-write, so sources can be added or removed while destinations iterates over them.
	 */
	private static final List<Source> SOURCES = new CopyOnWriteArrayList<>();

	public static void addSource(Source source) {
		SOURCES.add(source);
	}

	public static void removeSource(Source source) {
		SOURCES.remove(source);
	}

	/** One reachable destination: the caster's own, a waystone, or one a party member shared. */
	public record Destination(UUID owner, String ownerName, Place place, boolean own, boolean waystone) {
		/** Own and party destinations; the common case. */
		public Destination(UUID owner, String ownerName, Place place, boolean own) {
			this(owner, ownerName, place, own, false);
		}

		/** What the caster sees in the list. */
		public String label() {
			// For example, "Waystone: Gate", "Home", or "Alex: Camp" for a party member's place.
			return waystone ? "Waystone: " + place.name()
				: own ? place.name() : ownerName + ": " + place.name();
		}

		/** Stable identity, used to remember the selection. */
		public String key() {
			// Own and party places are keyed by owner and name. A re-attuned place keeps its key
			// because put keeps the old name.
			return waystone ? "waystone/" + place.dimension() + "/" + place.pos().m_121878_()
				: owner + "/" + place.name();
		}
	}

	/**
	 * Each owner's list keeps attunement order, which sets the order of that owner's destinations.
	 */
	private final Map<UUID, List<Place>> places = new LinkedHashMap<>();
	/** Each caster's last chosen destination, by Destination.key(). */
	private final Map<UUID, String> selected = new HashMap<>();
	/**
	 * Each caster's name as of their last attunement, used when that caster is an offline party
	 * member.
	 */
	private final Map<UUID, String> names = new HashMap<>();
	/** Each caster's stored path key. */
	private final Map<UUID, String> path = new HashMap<>();

	public static Attunements get(MinecraftServer server) {
		return server.m_129783_().m_8895_()
			.m_164861_(Attunements::load, Attunements::new, NAME);
	}

	public List<Place> of(UUID owner) {
		// An unmodifiable copy; the stored list cannot be changed through it.
		return List.copyOf(places.getOrDefault(owner, List.of()));
	}

	/** The caster's own place with this name, ignoring case. */
	public Optional<Place> find(UUID owner, String name) {
		return places.getOrDefault(owner, List.of()).stream()
			.filter(p -> p.name.equalsIgnoreCase(name)).findFirst();
	}

	/** Record (or re-attune: same name, new place) a place; the shared flag survives re-attunement. */
	public void put(UUID owner, String ownerName, Place place) {
		// A name that matches ignoring case replaces the old entry in place, keeping its position,
		// spelling and shared flag. Re-attuning "home" over "Home" keeps "Home".
		List<Place> list = places.computeIfAbsent(owner, k -> new ArrayList<>());
		Optional<Place> same = list.stream()
			.filter(p -> p.name.equalsIgnoreCase(place.name)).findFirst();
		same.ifPresentOrElse(old -> list.set(list.indexOf(old),
			new Place(old.name, place.dimension, place.pos, old.shared)),
			() -> list.add(place));
		names.put(owner, ownerName);
		m_77762_();
	}

	/** Forget one of the caster's own places; party copies and waystones cannot be forgotten. */
	public boolean forget(UUID owner, String name) {
		List<Place> list = places.get(owner);
		// Removes every match ignoring case. The owner's entry stays even when it becomes empty.
		boolean gone = list != null && list.removeIf(p -> p.name.equalsIgnoreCase(name));
		if (gone) {
			// Clears the selection only when it pointed at this place.
			if (selected.getOrDefault(owner, "").equalsIgnoreCase(owner + "/" + name))
				selected.remove(owner);
			m_77762_();
		}
		return gone;
	}

	/** Open or close one of the caster's places to their party. */
	public boolean setShared(UUID owner, String name, boolean shared) {
		List<Place> list = places.get(owner);
		if (list == null)
			return false;
		for (int i = 0; i < list.size(); i++) {
			// Only the first match changes; put never adds a second name that is equal ignoring
			// case.
			if (list.get(i).name.equalsIgnoreCase(name)) {
				list.set(i, list.get(i).withShared(shared));
				m_77762_();
				return true;
			}
		}
		return false;
	}

	/**
	 * Everything the caster can travel to right now: their own places, the waystones of every
	 * source, and every place a current party member has shared.
	 */
	public List<Destination> destinations(MinecraftServer server, UUID player) {
		List<Destination> list = new ArrayList<>();
		// A caster who has never attuned has an empty name here.
		String own = names.getOrDefault(player, "");
		of(player).forEach(p -> list.add(new Destination(player, own, p, true)));
		for (Source source : SOURCES)
			source.places(server, player).forEach(p -> list.add(new Destination(player, own, p, true, true)));
		PartyData.Party party = Parties.data(server).partyOf(player);
		if (party != null) {
			for (UUID member : party.members) {
				if (member.equals(player))
					continue;
				ServerPlayer here = Parties.online(server, member);
				// An offline member shows their last stored name, or "?" when none is stored.
				String memberName = here != null ? PlayerNames.of(server, member, here)
					: names.getOrDefault(member, "?");
				// Only places the member marked shared are included, and only while both are in
				// the same party.
				of(member).stream().filter(Place::shared)
					.forEach(p -> list.add(new Destination(member, memberName, p, false)));
			}
		}
		return list;
	}

	/** The caster's current selection, falling back to the first place; empty when there are none. */
	public Optional<Destination> selected(MinecraftServer server, UUID player) {
		List<Destination> list = destinations(server, player);
		// A stored key that no longer resolves, for example after leaving a party, falls back to
		// the first destination without being cleared.
		String key = selected.get(player);
		return list.stream().filter(d -> d.key().equals(key)).findFirst()
			.or(() -> list.stream().findFirst());
	}

	/** Remember a destination as the caster's selection. */
	public void select(UUID player, Destination destination) {
		selected.put(player, destination.key());
		m_77762_();
	}

	/** Step the selection to the next destination (wrapping) and return it; empty when there are none. */
	public Optional<Destination> cycle(MinecraftServer server, UUID player) {
		List<Destination> list = destinations(server, player);
		if (list.isEmpty())
			return Optional.empty();
		// -1 when the selection isn't found; TravelRules.next picks the index from there.
		int current = selected(server, player)
			.map(d -> { for (int i = 0; i < list.size(); i++)
				if (list.get(i).key().equals(d.key())) return i; return -1; })
			.orElse(-1);
		Destination next = list.get(TravelRules.next(current, list.size()));
		select(player, next);
		return Optional.of(next);
	}

	/** The caster's stored path key, or "" when none is recorded. */
	public String pathKey(UUID player) {
		return path.getOrDefault(player, "");
	}

	public void setPathKey(UUID player, String key) {
		path.put(player, key);
		m_77762_();
	}

	@Override
	public CompoundTag m_7176_(CompoundTag tag) {
		ListTag owners = new ListTag();
		Map<UUID, List<Place>> all = new LinkedHashMap<>(places);
		selected.keySet().forEach(k -> all.putIfAbsent(k, List.of()));
		path.keySet().forEach(k -> all.putIfAbsent(k, List.of()));
		for (var entry : all.entrySet()) {
			CompoundTag one = new CompoundTag();
			one.m_128362_("owner", entry.getKey());
			one.m_128359_("name", names.getOrDefault(entry.getKey(), ""));
			// A missing selection or path is written as "", which load treats as absent.
			one.m_128359_("selected", selected.getOrDefault(entry.getKey(), ""));
			one.m_128359_("path", path.getOrDefault(entry.getKey(), ""));
			ListTag list = new ListTag();
			for (Place p : entry.getValue()) {
				CompoundTag t = new CompoundTag();
				t.m_128359_("name", p.name);
				t.m_128359_("dimension", p.dimension);
				t.m_128405_("x", p.pos.m_123341_());
				t.m_128405_("y", p.pos.m_123342_());
				t.m_128405_("z", p.pos.m_123343_());
				t.m_128379_("shared", p.shared);
				list.add(t);
			}
			one.m_128365_("places", list);
			owners.add(one);
		}
		tag.m_128365_("owners", owners);
		return tag;
	}

	public static Attunements load(CompoundTag tag) {
		Attunements data = new Attunements();
		// 10 is the NBT compound tag type, so only compound entries are returned and the casts
		// below hold.
		for (Tag t : tag.m_128437_("owners", 10)) {
			CompoundTag one = (CompoundTag) t;
			UUID owner = one.m_128342_("owner");
			List<Place> list = new ArrayList<>();
			for (Tag p : one.m_128437_("places", 10)) {
				CompoundTag place = (CompoundTag) p;
				list.add(new Place(place.m_128461_("name"), place.m_128461_("dimension"),
					new BlockPos(place.m_128451_("x"), place.m_128451_("y"), place.m_128451_("z")),
					place.m_128471_("shared")));
			}
			data.places.put(owner, list);
			data.names.put(owner, one.m_128461_("name"));
			if (!one.m_128461_("selected").isEmpty())
				data.selected.put(owner, one.m_128461_("selected"));
			if (!one.m_128461_("path").isEmpty())
				data.path.put(owner, one.m_128461_("path"));
		}
		return data;
	}
}
