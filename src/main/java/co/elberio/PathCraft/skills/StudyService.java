package co.elberio.PathCraft.skills;

import co.elberio.PathCraft.data.MobStatsEntry;
import co.elberio.PathCraft.data.PathCraftData;
import co.elberio.PathCraft.ranger.Favored;
import co.elberio.PathCraft.rules.Identification;
import co.elberio.PathCraft.rules.MobStats;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Studying what the player looks at: a Knowledge check against the mob's CR reveals
 * more of its stat block the better it goes.
 */
public final class StudyService {

	/** Study reaches this far along the look ray. */
	public static final double RANGE = 24.0;

	/** Skill id prefix of the Knowledge skills. */
	private static final String KNOWLEDGE = "pathcraft:knowledge_";

	/** Most readings a player may request per second (20 ticks). */
	private static final int MOST_PER_SECOND = 8;
	private static final java.util.Map<java.util.UUID, long[]> ASKED =
			new java.util.concurrent.ConcurrentHashMap<>();

	/** Sends the tooltip reading for an entity, if the request passes the rate limit. */
	public static void answer(final net.minecraft.server.level.ServerPlayer player, final int entityId) {
		reading(player, entityId).ifPresent(lines -> co.elberio.PathCraft.network.PathCraftNetwork
				.sendStudy(player, new co.elberio.PathCraft.network.SyncStudyPacket(entityId, lines)));
	}

	/** The tooltip reading for an entity id. Empty when over the per-second limit or when the
	 *  entity is not a living non-player within range. */
	public static Optional<List<String>> reading(final ServerPlayer player, final int entityId) {
		// One window per player: {start tick, count}. It resets once 20 or more game ticks have
		// passed since the start, or when the start lies ahead (another world's time). For
		// example, with a start at 100, requests at ticks 100 to 119 share one count and the 9th
		// returns empty. At tick 120 the count restarts.
		final long now = player.m_9236_().m_46467_();
		final long[] bucket = ASKED.computeIfAbsent(player.m_20148_(), k -> new long[]{now, 0L});
		if (now - bucket[0] >= 20 || now < bucket[0]) {
			bucket[0] = now;
			bucket[1] = 0L;
		}
		// The count rises before the entity checks, so rejected requests and bad ids also use up
		// the budget.
		if (++bucket[1] > MOST_PER_SECOND) return Optional.empty();
		if (!(player.m_9236_().m_6815_(entityId) instanceof final LivingEntity mob)
				|| mob instanceof Player || !mob.m_6084_() || mob.m_20280_(player) > RANGE * RANGE) {
			return Optional.empty();
		}
		final ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(mob.m_6095_());
		final Optional<MobStatsEntry> entry = id == null ? Optional.empty() : PathCraftData.mobStats(id);
	// A valid entity without stats yields a present empty list, unlike the rate-limit and range
	// cases, so answer still sends an empty reading.
	return Optional.of(entry.map(e -> tooltip(report(player, mob, e))).orElse(List.of()));
	}

	/**
	 * Studies what the player looks at; always returns lines. Without a living target it
	 * falls back to the held item, then to a depth reading.
	 */
	public static List<String> study(final ServerPlayer player) {
		final Optional<LivingEntity> target = lookedAt(player);
		if (target.isEmpty()) {
			// Fallback order is the held item, then the depth reading, then a fixed line.
			final List<String> item = ItemStudy.lines(player);
			if (!item.isEmpty()) return item;
			final List<String> depth = DepthReading.lines(player);
			return depth.isEmpty() ? List.of("There is nothing in sight to study.") : depth;
		}
		final LivingEntity mob = target.get();
		final ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(mob.m_6095_());
		final Optional<MobStatsEntry> entry = id == null ? Optional.empty() : PathCraftData.mobStats(id);
		if (entry.isEmpty()) {
			return List.of("You learn nothing about " + mob.m_7755_().getString()
					+ ": PathCraft has no numbers for it.");
		}
		final List<String> report = report(player, mob, entry.get());
	// The same facts as a tooltip payload for the client.
		final List<String> learned = tooltip(report);
		// Only an identified mob produces a tooltip, so nothing is sent otherwise.
		if (!learned.isEmpty()) {
			co.elberio.PathCraft.network.PathCraftNetwork.sendStudy(player,
					new co.elberio.PathCraft.network.SyncStudyPacket(mob.m_19879_(), learned));
		}
		final java.util.List<String> lines = new java.util.ArrayList<>(report);
	// Animal readings follow the report.
		lines.addAll(AnimalReading.lines(player, mob));
		return lines;
	}

	/** The first three report lines without the check bracket and the "more to learn" hint.
	 *  Empty when the mob was not identified. */
	public static List<String> tooltip(final List<String> report) {
		// A report whose first line starts with "You study " is the failed-identification line.
		// Changing that wording in report breaks this test.
		if (report.isEmpty() || report.get(0).startsWith("You study ")) return new java.util.ArrayList<>();
		final List<String> kept = new java.util.ArrayList<>();
		// Only the first three lines are considered, and the hint line is skipped. For example,
		// facts 1 gives header, saves and hint, and two lines are kept.
		for (int i = 0; i < Math.min(3, report.size()); i++) {
			final String line = report.get(i);
			if (line.contains("more to learn")) continue;
			// Removes the two-space indent and a trailing bracket group with the space before it,
			// such as "   [Knowledge +5 against 15]".
			kept.add(line.stripLeading().replaceAll("\\s+\\[[^\\]]*\\]$", ""));
		}
		return kept;
	}

	public static List<String> report(final ServerPlayer player, final LivingEntity mob,
			final MobStatsEntry entry) {
		final MobStats.Block block = co.elberio.PathCraft.data.MobStatService.blockOf(mob, entry);
	final co.elberio.PathCraft.model.CompiledCharacter c =
				co.elberio.PathCraft.character.CharacterService.compiled(player);
		final Knowledge best = bestKnowledge(c, entry);
		// The favored bonus is added after the skill is chosen, so it never changes which skill is
		// picked.
		final Knowledge knowledge = new Knowledge(best.name(), best.bonus() + Favored.bonus(c, mob));
		final int dc = Identification.dc(block.effectiveCr());
		// A negative result means the mob was not identified. Each fact from 1 to 5 unlocks one
		// more section, and 5 reveals everything.
		final int facts = Identification.facts(knowledge.bonus(), dc);

		final String name = mob.m_7755_().getString();
		if (facts < 0) {
			return List.of("You study " + name + " and cannot place it. ("
					+ knowledge.name() + " " + signed(knowledge.bonus()) + ")");
		}
		final List<String> lines = new ArrayList<>();
		final StringBuilder types = new StringBuilder();
		for (final ResourceLocation type : entry.creatureTypes()) {
			types.append(types.length() == 0 ? "" : ", ").append(type.m_135815_().replace('_', ' '));
		}
		lines.add(name + ": " + types + ", CR " + crText(block.effectiveCr())
				+ ", armor class " + trim(block.ac()) + " (touch " + trim(block.touchAc()) + ")   ["
				+ knowledge.name() + " " + signed(knowledge.bonus()) + " against " + dc + "]");
		if (facts >= 1) {
			lines.add(String.format(Locale.ROOT, "  Saves: Fortitude %+d, Reflex %+d, Will %+d",
					block.fortitude(), block.reflex(), block.will()));
		}
		if (facts >= 2) {
			final StringBuilder dr = new StringBuilder();
			for (final MobStatsEntry.DamageReduction d : entry.damageReduction()) {
				dr.append(dr.length() == 0 ? "" : ", ").append(d.amount()).append('/')
						.append(d.bypassedBy());
			}
			lines.add("  Damage reduction: " + (dr.length() == 0 ? "none" : dr)
					+ "   Spell resistance: " + (block.spellResistance() > 0 ? block.spellResistance() : "none"));
		}
		if (facts >= 3) {
			lines.add("  " + (entry.precisionImmune()
					? "Immune to precision damage (sneak attacks)." : "No immunities or weaknesses are known."));
		}
		// Undead weaknesses show for characters with the feature once the mob is known (3+ facts)
		// and is undead.
		if (facts >= 3 && c.featuresOfType("pathcraft:undead_weaknesses").findAny().isPresent()
				&& entry.creatureTypes().stream().anyMatch(t -> t.m_135815_().equals("undead"))) {
			lines.add("  Weak to: sunlight and fire, holy water, channelled energy and Smite Evil.");
		}
		if (facts >= 4) {
			lines.add("  Abilities: " + (entry.abilities().isEmpty() ? "none"
					: String.join(", ", entry.abilities())
							+ " (save DC " + block.primaryDc() + ", or " + block.secondaryDc() + ")"));
		}
		if (facts >= 5) {
			lines.addAll(co.elberio.PathCraft.combat.ContestReport.lines(player, mob).stream()
					.map(l -> "  " + l).toList());
		}
		if (facts < 5) {
			// Counts down to the full 5. For example, facts 2 gives "3 more to learn".
			lines.add("  (" + (5 - facts) + " more to learn with a better bonus.)");
		}
		return lines;
	}

	record Knowledge(String name, double bonus) {}

	/** The best Knowledge skill whose identify_creatures types include one of the mob's types;
	 *  otherwise the best Knowledge skill at all; otherwise plain Knowledge at +0. */
	static Knowledge bestKnowledge(final co.elberio.PathCraft.model.CompiledCharacter c,
			final MobStatsEntry entry) {
		final List<String> types = entry.creatureTypes().stream()
				.map(ResourceLocation::m_135815_).toList();
		Knowledge claimed = null;
		Knowledge any = null;
		for (final co.elberio.PathCraft.model.SkillDef skill : PathCraftData.characters().skills()) {
			if (!skill.id().startsWith(KNOWLEDGE)) continue;
			final Knowledge k = new Knowledge("Knowledge (" + capital(skill.id().substring(KNOWLEDGE.length()))
					+ ")", c.skillBonus(skill.id()));
			// The strict > keeps the first skill in registry order on a tie.
			if (any == null || k.bonus() > any.bonus()) any = k;
			final boolean claims = skill.passive().stream()
					.filter(f -> f.is("pathcraft:identify_creatures"))
					.flatMap(f -> f.strings("types").stream()).anyMatch(types::contains);
			if (claims && (claimed == null || k.bonus() > claimed.bonus())) claimed = k;
		}
		if (claimed != null) return claimed;
		if (any != null) return any;
		return new Knowledge("Knowledge", 0.0);
	}

	private static Optional<LivingEntity> lookedAt(final ServerPlayer player) {
		final Vec3 from = player.m_146892_();
		final Vec3 reach = from.m_82549_(player.m_20252_(1.0f).m_82490_(RANGE));
		// The ray stops at the first solid block so nothing behind terrain is a candidate.
		final Vec3 to = player.m_9236_().m_45547_(new ClipContext(from, reach, ClipContext.Block.COLLIDER,
				ClipContext.Fluid.NONE, player)).m_82450_();
		// The box is swept along the whole look vector and grown by 1 block so entities anywhere
		// on the ray are candidates.
		final AABB box = player.m_20191_().m_82369_(player.m_20252_(1.0f).m_82490_(RANGE)).m_82400_(1.0);
		final EntityHitResult hit = ProjectileUtil.m_37304_(player.m_9236_(), player, from, to, box,
				e -> e instanceof LivingEntity && e.m_6084_() && !e.m_5833_());
		final Entity entity = hit == null ? null : hit.m_82443_();
		return entity instanceof LivingEntity living ? Optional.of(living) : Optional.empty();
	}

	public static void tell(final ServerPlayer player, final List<String> lines) {
		lines.forEach(line -> player.m_213846_(Component.m_237113_(line)));
	}

	/** Capitalizes the first letter of a skill id's trailing segment for display. */
	private static String capital(final String path) {
		// An empty path is returned as is.
		return path.isEmpty() ? path : path.substring(0, 1).toUpperCase(Locale.ROOT) + path.substring(1);
	}

	private static String signed(final double v) {
		return (v >= 0 ? "+" : "") + trim(v);
	}

	private static String crText(final double cr) {
		// A whole CR prints without decimals and a fraction prints with two places, so 3.0 gives
		// "3" and 0.5 gives "0.50".
		return cr == Math.rint(cr) ? Long.toString((long) cr) : String.format(Locale.ROOT, "%.2f", cr);
	}

	private static String trim(final double v) {
		// 12.0 gives "12" and 12.5 gives "12.5". signed adds "+" to zero and to positive values,
		// so 0 gives "+0".
		return v == Math.rint(v) ? Long.toString((long) v) : String.format(Locale.ROOT, "%.1f", v);
	}

	private StudyService() {}
}
