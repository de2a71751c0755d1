/*
 * Registers the attune and attunement commands. attune starts AttunementRitual.begin, and a bare
 * attunement lists every reachable destination. The select, forget, share and unshare subcommands
 * all go through named, which suggests labels, trims the typed name and reports the action's
 * message. Labels are resolved against Attunements.destinations on every call, so nothing is held
 * between commands.
 */
package co.elberio.PathCraft.travel;

import co.elberio.PathCraft.rules.TravelRules;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;
import java.util.Optional;
import java.util.function.BiFunction;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** `attune`, `attunement` and its subcommands. */
public final class AttunementCommands {
	/**
	 * The greedy argument takes the rest of the line, so names may contain spaces. The result is
	 * 0, with the reason sent as a failure, when begin refuses, and 1 once the ritual has started.
	 */
	public static LiteralArgumentBuilder<CommandSourceStack> attune() {
		return Commands.m_82127_("attune").then(Commands.m_82129_("name", StringArgumentType.greedyString())
			.executes(ctx -> {
				ServerPlayer player = ctx.getSource().m_81375_();
				Optional<Component> refused = AttunementRitual.begin(player,
					StringArgumentType.getString(ctx, "name"));
				refused.ifPresent(ctx.getSource()::m_81352_);
				return refused.isPresent() ? 0 : 1;
			}));
	}

	/**
	 * select may pick any destination, while the ownOnly flag limits forget, share and unshare to
	 * the caster's own non-waystone places.
	 */
	public static LiteralArgumentBuilder<CommandSourceStack> attunement() {
		return Commands.m_82127_("attunement")
			.executes(ctx -> list(ctx.getSource()))
			.then(named("select", AttunementCommands::select, false))
			.then(named("forget", AttunementCommands::forget, true))
			.then(named("share", (p, name) -> share(p, name, true), true))
			.then(named("unshare", (p, name) -> share(p, name, false), true));
	}

	private static LiteralArgumentBuilder<CommandSourceStack> named(
		String word, BiFunction<ServerPlayer, String, Optional<Component>> action, boolean ownOnly) {
		var name = Commands.m_82129_("name", StringArgumentType.greedyString())
			.suggests((ctx, builder) -> {
				// A source whose entity is not a ServerPlayer gets an empty suggestion list
				// instead of a lookup.
				var entity = ctx.getSource().m_81373_();
				return SharedSuggestionProvider.m_82970_(
					entity instanceof ServerPlayer p ? labels(p, ownOnly) : List.<String>of(), builder);
			})
			.executes(ctx -> {
				ServerPlayer player = ctx.getSource().m_81375_();
				Optional<Component> result =
					action.apply(player, StringArgumentType.getString(ctx, "name").trim());
				result.ifPresent(message -> ctx.getSource().m_288197_(() -> message, false));
				// Any returned message counts as success (1), and an empty result returns 0 with
				// nothing sent.
				return result.isPresent() ? 1 : 0;
			});
		return Commands.m_82127_(word).then(name);
	}

	/**
	 * Uses the same filter as find with ownOnly, so suggestions offer only labels the action can
	 * resolve.
	 */
	private static List<String> labels(ServerPlayer player, boolean ownOnly) {
		return Attunements.get(player.f_8924_).destinations(player.f_8924_, player.m_20148_()).stream()
			.filter(d -> ownOnly ? (d.own() && !d.waystone()) : true)
			.map(Attunements.Destination::label)
			.toList();
	}

	private static int list(CommandSourceStack source) throws CommandSyntaxException {
		ServerPlayer player = source.m_81375_();
		Attunements data = Attunements.get(player.f_8924_);
		var list = data.destinations(player.f_8924_, player.m_20148_());
		if (list.isEmpty()) {
			source.m_81352_(Component.m_237115_("pathcraft.travel.none"));
			return 0;
		}
		// selected falls back to the first destination, so one line is always marked. The ""
		// default matches no key.
		String chosen = data.selected(player.f_8924_, player.m_20148_())
			.map(Attunements.Destination::key)
			.orElse("");
		// The header counts only own non-waystone places, the ones held against attunementLimit.
		// Waystones and party places are listed but not counted.
		source.m_288197_(() -> Component.m_237110_("pathcraft.travel.list",
			list.stream().filter(d -> d.own() && !d.waystone()).count(),
			TravelRules.attunementLimit(Travel.casterLevel(player))), false);
		for (var d : list) {
			BlockPos pos = d.place().pos();
			// For example, a place at 12 64 -30 in "minecraft:the_nether" shows as "the_nether 12
			// 64 -30".
			String where = d.place().dimension().replace("minecraft:", "") + " "
				+ pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_();
			source.m_288197_(() -> Component.m_237113_(
				(d.key().equals(chosen) ? "> " : "  ") + d.label()
					+ (d.own() && d.place().shared() ? " (shared)" : "") + "  " + where), false);
		}
		return list.size();
	}

	/** The first destination whose label matches, ignoring case; ownOnly keeps only the caster's own places. */
	private static Optional<Attunements.Destination> find(
		ServerPlayer player, String label, boolean ownOnly) {
		// Labels carry their prefixes, so a waystone must be typed as "Waystone: name" and a party
		// place as "owner: name".
		return Attunements.get(player.f_8924_).destinations(player.f_8924_, player.m_20148_()).stream()
			.filter(d -> ownOnly ? (d.own() && !d.waystone()) : true)
			.filter(d -> d.label().equalsIgnoreCase(label))
			.findFirst();
	}

	private static Optional<Component> select(ServerPlayer player, String label) {
		var found = find(player, label, false);
		if (found.isEmpty())
			return Optional.of(Component.m_237110_("pathcraft.travel.unknown", label));
		Attunements data = Attunements.get(player.f_8924_);
		// Stores the destination's key, not its label, so the selection survives until that key
		// disappears.
		data.select(player.m_20148_(), found.get());
		// 1-based position of the selection in the list, for the message.
		var all = data.destinations(player.f_8924_, player.m_20148_());
		int index = 1;
		for (int i = 0; i < all.size(); i++) {
			if (all.get(i).key().equals(found.get().key()))
				index = i + 1;
		}
		return Optional.of(Component.m_237110_("pathcraft.travel.selected",
			found.get().label(), index, all.size()));
	}

	private static Optional<Component> forget(ServerPlayer player, String label) {
		var found = find(player, label, true);
		// For own places the label equals the stored name, so forget receives the stored spelling.
		// A false from forget is reported as unknown, just like a missing label.
		if (found.isEmpty() || !Attunements.get(player.f_8924_).forget(player.m_20148_(), found.get().place().name()))
			return Optional.of(Component.m_237110_("pathcraft.travel.unknown", label));
		return Optional.of(Component.m_237110_("pathcraft.travel.forgotten", found.get().place().name()));
	}

	private static Optional<Component> share(ServerPlayer player, String label, boolean shared) {
		// Same lookup as forget; share and unshare differ only in the flag passed to setShared.
		var found = find(player, label, true);
		if (found.isEmpty() || !Attunements.get(player.f_8924_)
			.setShared(player.m_20148_(), found.get().place().name(), shared))
			return Optional.of(Component.m_237110_("pathcraft.travel.unknown", label));
		return Optional.of(Component.m_237110_(shared
			? "pathcraft.travel.shared" : "pathcraft.travel.unshared", found.get().place().name()));
	}

	private AttunementCommands() {}
}
