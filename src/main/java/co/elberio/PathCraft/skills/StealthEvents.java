package co.elberio.PathCraft.skills;

import co.elberio.PathCraft.config.PathCraftConfig;
import co.elberio.PathCraft.data.MobStatService;
import co.elberio.PathCraft.data.PathCraftData;
import co.elberio.PathCraft.ranger.FavoredTerrain;
import co.elberio.PathCraft.rules.StealthRules;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/** Stealth meter: mobs build up detection of a crouching player and only target them once it is full. */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class StealthEvents {

	/** Entity type tags: darkvision ignores darkness, keen senses raise perception. */
	public static final TagKey<EntityType<?>> DARKVISION = tag("darkvision");
	public static final TagKey<EntityType<?>> KEEN_SENSES = tag("keen_senses");
	private static TagKey<EntityType<?>> tag(final String path) {
		return TagKey.m_203882_(Registries.f_256939_,
				Objects.requireNonNull(ResourceLocation.m_135820_("pathcraft:" + path)));
	}

	/** Ticks between meter updates. */
	public static final int PERIOD = 4;

	/** Radius searched for mobs; sight is further capped by each mob's follow range. */
	private static final double MAX_RANGE = 48.0;

	/** How long a mob hurt by the player may still target them without a full meter. */
	private static final int REVENGE_TICKS = 600;

	/** Per-player, per-mob detection meters in [0,1]. */
	private static final Map<UUID, Map<UUID, Float>> METERS = new HashMap<>();
	/**
	 * Position at the previous pass, used for the "still" bonus. It is dropped whenever update
	 * returns early, so the first pass after that never counts as still.
	 */
	private static final Map<UUID, Vec3> LAST_POSITION = new HashMap<>();
	/**
	 * Whether the last payload sent to this player had entries. This is what lets send emit
	 * exactly one empty payload after the meters drain, then stay quiet.
	 */
	private static final Map<UUID, Boolean> SENT_ANYTHING = new HashMap<>();

	/** Set while we grant a target ourselves, so onTarget lets it through. */
	private static boolean granting;

	/** A mob that takes part: a living Enemy with PathCraft stats. */
	static boolean eligible(final Mob mob) {
		if (!(mob instanceof Enemy) || !mob.m_6084_()) return false;
		final ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(mob.m_6095_());
		return id != null && PathCraftData.mobStats(id).isPresent();
	}

	private static double perception(final Mob mob) {
		final ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(mob.m_6095_());
		// Falls back to CR 1.0 when the type has no id or no stats entry.
		final double cr = id == null ? 1.0 : PathCraftData.mobStats(id)
				.map(e -> MobStatService.effectiveCr(mob, e)).orElse(1.0);
		return StealthRules.perception(cr, mob.m_6095_().m_204039_(KEEN_SENSES));
	}

	/** Blocks granting +4 cover. */
	public static final TagKey<Block> TALL_COVER = blockTag("cover_tall");
	/** Blocks granting +2 cover. */
	public static final TagKey<Block> LOW_COVER = blockTag("cover_low");

	private static TagKey<Block> blockTag(final String path) {
		return TagKey.m_203882_(Registries.f_256747_,
				Objects.requireNonNull(ResourceLocation.m_135820_("pathcraft:" + path)));
	}

	/**
	 * Cover the player has at feet or eye level: +4 in tall cover, +2 in low cover, else 0.
	 * Favored terrain camouflage counts as tall cover.
	 */
	public static int cover(final ServerLevel level, final ServerPlayer player) {
		final BlockPos feet = player.m_20183_();
		final BlockPos head = BlockPos.m_274446_(player.m_146892_());
		int best = 0;
		// Both the feet and the eye block are checked and the higher tier wins. For example, a low
		// block at the feet and a tall one at the head gives 4.
		for (final BlockPos pos : new BlockPos[]{feet, head}) {
			final BlockState state = level.m_8055_(pos);
			final int tier = state.m_204336_(TALL_COVER) ? StealthRules.TALL_COVER
					: state.m_204336_(LOW_COVER) ? StealthRules.LOW_COVER : 0;
			best = Math.max(best, tier);
		}
		// Camouflage only raises cover to 4; it never lowers it.
		if (best < StealthRules.TALL_COVER && FavoredTerrain.camouflaged(player))
			best = StealthRules.TALL_COVER;
		return best;
	}

	/** Current meter for a player/mob pair, in [0,1]. */
	public static float meter(final ServerPlayer player, final Mob mob) {
		final Map<UUID, Float> m = METERS.get(player.m_20148_());
		return m == null ? 0f : m.getOrDefault(mob.m_20148_(), 0f);
	}

	/** Sets the meter for a player/mob pair. */
	public static void setMeter(final ServerPlayer player, final Mob mob, final float value) {
		METERS.computeIfAbsent(player.m_20148_(), k -> new HashMap<>()).put(mob.m_20148_(), value);
	}

	@SubscribeEvent
	public static void onTick(final TickEvent.PlayerTickEvent event) {
		// The player tick event fires in both START and END phases. Keeping only END counts each
		// tick once.
		if (event.phase != TickEvent.Phase.END) return;
		if (!(event.player instanceof ServerPlayer player)) return;
		// Runs once every PERIOD ticks while the meter is enabled.
		if (player.f_19797_ % PERIOD != 0 || !PathCraftConfig.STEALTH_METER.get()) return;
		// PERIOD is passed as the elapsed ticks, so rates stay per tick: each pass applies four
		// ticks of rise or fall.
		update(player, PERIOD);
	}

	/**
	 * Advances the stealth meters by the given number of ticks. Does nothing while the
	 * player is not crouching and has no meters left to decay.
	 */
	public static void update(final ServerPlayer player, final int ticksElapsed) {
		final Map<UUID, Float> meters = METERS.computeIfAbsent(player.m_20148_(), k -> new HashMap<>());
		final boolean crouched = player.m_6144_() && !player.m_5833_();
		// Nothing to do when the player has no meters and is not crouching. The map created above
		// stays empty in that case.
		if (!(player.m_9236_() instanceof ServerLevel level)
				|| (meters.isEmpty() && !crouched)) {
			LAST_POSITION.remove(player.m_20148_());
			return;
		}

		final Vec3 now = player.m_20182_();
		final Vec3 last = LAST_POSITION.put(player.m_20148_(), now);
		// Squared movement is compared with 0.05² = 0.0025, so no square root is needed. With no
		// previous position the player is never still.
		final boolean still = last != null && last.m_82546_(now).m_165925_() < 0.05 * 0.05;

		final co.elberio.PathCraft.model.CompiledCharacter character =
				co.elberio.PathCraft.character.CharacterService.compiled(player);
		final double stealth = character.skillBonus("pathcraft:stealth");
		final boolean hiding = crouched && hidesInPlainSight(character);
		final int light = level.m_46803_(player.m_20183_());
		final int cover = cover(level, player);
		// Decay seconds are converted at 20 ticks per second, with a floor of 1 tick. The per-tick
		// fall is multiplied by the elapsed ticks and tripled when not crouching, so meters drop
		// three times faster after standing up.
		final double fall = StealthRules.fall(Math.max(1,
				(int) Math.round(PathCraftConfig.STEALTH_DECAY_SECONDS.get() * 20))) * ticksElapsed
				* (crouched ? 1.0 : 3.0);
		final int fillTicks = Math.max(1,
				(int) Math.round(PathCraftConfig.STEALTH_FILL_SECONDS.get() * 20));

		// One query for the whole pass over the search radius.
		final List<Mob> nearby = level.m_6443_(Mob.class,
				player.m_20191_().m_82400_(MAX_RANGE), StealthEvents::eligible);
		// Rebuilt from scratch each pass, so meters that reach 0 vanish. meter() then reads them
		// as 0 by default.
		final Map<UUID, Float> next = new HashMap<>();
		for (final Mob mob : nearby) {
			final double dist = mob.m_20270_(player);
			// Sight ends at the mob's follow range, capped by MAX_RANGE.
			final double sight = Math.min(MAX_RANGE,
					mob.m_21133_(net.minecraft.world.entity.ai.attributes.Attributes.f_22277_));
			// Hide in Plain Sight makes every mob unseeing, whatever the distance or line of
			// sight.
			final boolean sees = dist <= sight && !hiding && mob.m_142582_(player);

			double value = meters.getOrDefault(mob.m_20148_(), 0f);
			if (crouched && !sees) {
				// Unseen while crouching: no detection, and a chasing mob lets go.
				value = 0.0;
				if (mob.m_5448_() == player) {
					mob.m_6710_(null);
					mob.m_21573_().m_26573_();
				}
			} else if (mob.m_5448_() == player) {
				// Already chasing: fully detected.
				value = 1.0;
			} else if (sees && crouched) {
				// Only a crouching player in view fills the meter. A standing player who is not
				// targeted falls to the else branch and decays.
				final double chance = StealthRules.chance(perception(mob),
						StealthRules.effectiveStealth(stealth, dist, light,
								mob.m_6095_().m_204039_(DARKVISION), still, cover),
						PathCraftConfig.contestBounds());
				value += StealthRules.rise(chance, fillTicks) * ticksElapsed;
			} else {
				value -= fall;
			}
			// Clamped so a large rise cannot push the meter past 1, and a fall cannot take it
			// below 0.
			value = Math.max(0.0, Math.min(1.0, value));
			if (value > 0.0) next.put(mob.m_20148_(), (float) value);

			// Targets are granted only to mobs that see the player and are not already on them.
			// The granting flag makes onTarget pass this one call, and finally clears the flag
			// even if the call throws.
			if (value >= 1.0 && sees && mob.m_5448_() != player) {
				granting = true;
				try {
					mob.m_6710_(player);
				} finally {
					granting = false;
				}
			}
		}
		// Meters of mobs outside the radius decay; those of mobs no longer loaded are dropped.
		for (final Map.Entry<UUID, Float> e : meters.entrySet()) {
			// Mobs outside this pass's query get no rise, only decay. A meter is dropped once the
			// mob cannot be found by UUID in this level, which covers unloaded mobs and mobs in
			// another level.
			if (nearby.stream().noneMatch(m -> m.m_20148_().equals(e.getKey()))) {
				final double value = e.getValue() - fall;
				if (value > 0.0 && level.m_8791_(e.getKey()) != null) {
					next.put(e.getKey(), (float) value);
				}
			}
		}
		// Contents are replaced in place because this map is the one stored in METERS.
		meters.clear();
		meters.putAll(next);

		send(player, level, meters);
	}

	/** Sends the meters of loaded mobs; after the last non-empty payload one empty payload
	 *  follows so the client clears. */
	private static void send(final ServerPlayer player, final ServerLevel level,
			final Map<UUID, Float> meters) {
		final java.util.List<Integer> ids = new java.util.ArrayList<>();
		final java.util.List<Float> values = new java.util.ArrayList<>();
		for (final Map.Entry<UUID, Float> e : meters.entrySet()) {
			// The client receives entity network ids. Meters whose mob is not found in this level
			// are left out.
			final Entity mob = level.m_8791_(e.getKey());
			if (mob != null) {
				ids.add(mob.m_19879_());
				values.add(e.getValue());
			}
		}
		final boolean any = !ids.isEmpty();
		// An empty result is sent only when the previous payload had entries.
		if (!any && !SENT_ANYTHING.getOrDefault(player.m_20148_(), false)) return;
		SENT_ANYTHING.put(player.m_20148_(), any);
		co.elberio.PathCraft.network.PathCraftNetwork.sendDetection(player,
				new co.elberio.PathCraft.network.SyncDetectionPacket(
						ids.stream().mapToInt(Integer::intValue).toArray(),
						toFloats(values)));
	}

	private static float[] toFloats(final java.util.List<Float> values) {
		final float[] out = new float[values.size()];
		for (int i = 0; i < out.length; i++) out[i] = values.get(i);
		return out;
	}

	/** Stops mobs from targeting a crouching player who is hidden or not yet detected. */
	@SubscribeEvent(priority = EventPriority.HIGH)
	public static void onTarget(final LivingChangeTargetEvent event) {
		if (granting || !PathCraftConfig.STEALTH_METER.get()) return; // our own grant
		if (!(event.getNewTarget() instanceof ServerPlayer player)) return;
		if (!(event.getEntity() instanceof Mob mob)) return;
		if (mob.m_5448_() == player) return; // already fighting: let it continue
		// Players who are not crouching, and mobs that are not eligible, are never blocked.
		if (!player.m_6144_() || !eligible(mob)) return;

		// Hidden from this mob: never targeted.
		if (hidden(player, mob)) {
			event.setCanceled(true);
			return;
		}
		// A full meter, or recent damage from the player, allows the target.
		if (meter(player, mob) >= 1f) return;
		// Revenge window: the mob's last attacker is this player and fewer than 600 ticks (30
		// seconds at 20 per second) have passed since the hit.
		if (mob.m_21188_() == player && mob.f_19797_ - mob.m_21213_() < REVENGE_TICKS) return;
		event.setCanceled(true);
	}

	/** Hidden from a mob: Hide in Plain Sight, or no line of sight. */
	static boolean hidden(final ServerPlayer player, final Mob mob) {
		return hidesInPlainSight(co.elberio.PathCraft.character.CharacterService.compiled(player))
				|| !mob.m_142582_(player);
	}

	/** Whether the character has a feature making it unseen while sneaking. */
	static boolean hidesInPlainSight(final co.elberio.PathCraft.model.CompiledCharacter character) {
		return character.featuresOfType("pathcraft:unseen_when_sneaking").findAny().isPresent();
	}

	/**
	 * Runs last: a target change that went through fills the mob's meter for that player.
	 * Skipped when an earlier handler cancelled the event.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void onTargeted(final LivingChangeTargetEvent event) {
		// Runs at LOWEST priority so it sees a cancellation made by onTarget or by any other
		// handler. It does not check granting, so a grant from update also passes through here and
		// sets the meter to 1 again.
		if (event.isCanceled() || !PathCraftConfig.STEALTH_METER.get()) return;
		if (!(event.getNewTarget() instanceof ServerPlayer player)) return;
		if (!(event.getEntity() instanceof Mob mob) || !eligible(mob)) return;
		// This also fills the meter for a player who is not crouching, so a mob that targeted a
		// standing player stays at 1 once the player crouches.
		setMeter(player, mob, 1f);
	}

	@SubscribeEvent
	public static void onLogout(final PlayerEvent.PlayerLoggedOutEvent event) {
		final UUID id = event.getEntity().m_20148_();
		// Drops all per-player state, so a rejoin starts with no meters and no pending empty
		// payload.
		METERS.remove(id);
		LAST_POSITION.remove(id);
		SENT_ANYTHING.remove(id);
	}

	@SubscribeEvent
	public static void onStopped(final ServerStoppedEvent event) {
		// The maps are static and so outlive a server in the same process; they are cleared on
		// stop.
		METERS.clear();
		LAST_POSITION.clear();
		SENT_ANYTHING.clear();
	}

	private StealthEvents() {}
}
