/*
 * Turns a spell cast into its effect on the server and gates it before its cost is spent. precheck
 * runs first and returns a hint when the aimed block, item or creature the effect needs is
 * missing. apply then sets the current school for the duration and dispatches on the effect type
 * string, either to handlers in this class or to other effect classes. Damage from rays, bolts,
 * missiles, cones, bursts and lines goes through resolvedFull, which gathers the target's save,
 * spell resistance and touch AC, hands them to SpellResolver, then harm deals the result. Static
 * state is shared by all callers: currentSchool, and the RECLOSE list that open fills and
 * tickScheduled drains when it is called with the game time.
 */
package co.elberio.PathCraft.spell;

import co.elberio.PathCraft.character.BuffService;
import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.combat.SaveService;
import co.elberio.PathCraft.companion.Summons;
import co.elberio.PathCraft.config.PathCraftConfig;
import co.elberio.PathCraft.data.MobStatService;
import co.elberio.PathCraft.data.MobStatsEntry;
import co.elberio.PathCraft.data.PathCraftData;
import co.elberio.PathCraft.death.Raising;
import co.elberio.PathCraft.feedback.Feedback;
import co.elberio.PathCraft.item.ItemAbilities;
import co.elberio.PathCraft.model.CharacterRules;
import co.elberio.PathCraft.model.CompiledCharacter;
import co.elberio.PathCraft.model.FeatureSpec;
import co.elberio.PathCraft.model.Metamagic;
import co.elberio.PathCraft.model.SpellDamage;
import co.elberio.PathCraft.model.SpellDef;
import co.elberio.PathCraft.paladin.Atonement;
import co.elberio.PathCraft.paladin.Evil;
import co.elberio.PathCraft.ranger.Quarry;
import co.elberio.PathCraft.rules.Abilities;
import co.elberio.PathCraft.rules.BoltMath;
import co.elberio.PathCraft.rules.MobStats;
import co.elberio.PathCraft.rules.SaveEffect;
import co.elberio.PathCraft.rules.SaveRules;
import co.elberio.PathCraft.rules.SpellMath;
import co.elberio.PathCraft.rules.SpellResolver;
import co.elberio.PathCraft.skills.Browbeating;
import co.elberio.PathCraft.skills.Fortune;
import co.elberio.PathCraft.wish.WishService;
import co.elberio.PathCraft.wizard.BondedObject;
import co.elberio.PathCraft.wizard.Familiars;
import co.elberio.PathCraft.world.Locks;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.OptionalInt;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.TntBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Holds only static members; the private constructor at the end stops it from being instantiated.
 */
public final class SpellEffects {

	/**
	 * Everything one spell cast needs: caster, spell, caster and spell level,
	 * the compiled character, metamagic and the refund hook.
	 */
	public record Context(ServerPlayer caster, SpellDef spell, int casterLevel, int spellLevel,
		CompiledCharacter character, double asf, int dcBonus, List<String> metamagic, Context.Refund refund) {

		/** A hook that gives back the cast's cost; runs nothing until set. */
		public static final class Refund {
			/**
			 * The field is volatile so a hook set on one thread is seen by run on another; set
			 * replaces any earlier hook rather than chaining, so only the last one set ever runs.
			 */
			private volatile Runnable action = () -> {};

			public void set(Runnable action) {
				this.action = action;
			}

			public void run() {
				// Runs whichever hook is current at call time, so a caller holding a lambda that
				// calls run still picks up a hook set after that lambda was made.
				this.action.run();
			}
		}

		/**
		 * The shorter constructors each supply a fresh Refund; the six-argument form also uses
		 * dcBonus 0 and an empty metamagic list, and the seven-argument form keeps its dcBonus but
		 * has no metamagic.
		 */
		public Context(ServerPlayer caster, SpellDef spell, int casterLevel, int spellLevel,
			CompiledCharacter character, double asf, int dcBonus, List<String> metamagic) {
			this(caster, spell, casterLevel, spellLevel, character, asf, dcBonus, metamagic, new Refund());
		}

		public Context(ServerPlayer caster, SpellDef spell, int casterLevel, int spellLevel,
			CompiledCharacter character, double asf) {
			this(caster, spell, casterLevel, spellLevel, character, asf, 0, List.of(), new Refund());
		}

		public Context(ServerPlayer caster, SpellDef spell, int casterLevel, int spellLevel,
			CompiledCharacter character, double asf, int dcBonus) {
			this(caster, spell, casterLevel, spellLevel, character, asf, dcBonus, List.of(), new Refund());
		}

		ServerLevel level() {
			// Narrows the caster's level to ServerLevel so the particle, sound and block calls
			// below can use server-side methods.
			return (ServerLevel) this.caster.m_9236_();
		}

		/** The spell's range at this CL, scaled by metamagic. */
		double range() {
			// For example, a base range of 20 blocks with a metamagic scale of 2 gives 40 blocks;
			// with no metamagic the scale applies to an empty list.
			return SpellTargeting.rangeBlocks(this.spell.range(), this.casterLevel) * Metamagic.rangeScale(this.metamagic);
		}
	}

	/** An opened door or gate due to close again at {@code atTick}. */
	private record Reclose(ServerLevel level, BlockPos pos, long atTick) {}

	/**
	 * One plain list serves every dimension because each entry carries its own level; open adds
	 * entries and tickScheduled removes them once they are due.
	 */
	private static final List<Reclose> RECLOSE = new ArrayList<>();

	/**
	 * Checks before anything is spent whether the effect has what it needs:
	 * a hint when it doesn't, empty when the cast may go ahead.
	 */
	public static Optional<Component> precheck(ServerPlayer caster, SpellDef spell, int casterLevel) {
		FeatureSpec effect = spell.effect();
		double range = SpellTargeting.rangeBlocks(spell.range(), casterLevel);
		// Only the effect types listed here are gated; every other type falls through to the
		// default and passes with an empty result.
		return switch (effect.type()) {
			case "pathcraft:identify" -> caster.m_21205_().m_41619_() ? hint("item") : Optional.empty();
			case "pathcraft:remove_curse" -> UtilityEffects.cursedItem(caster).isEmpty() ? hint("cursed") : Optional.empty();
			// Both marker spells share one search, with reach from reach_blocks (default
			// Raising.REACH) and any_time (default false), and they report through a marker
			// message key rather than the hint prefix.
			case "pathcraft:read_marker", "pathcraft:raise_dead" ->
				Raising.markerNear(caster, effect.number("reach_blocks", Raising.REACH), effect.flag("any_time", false)).isEmpty()
					? Optional.of(Component.m_237115_("pathcraft.marker.nothing_near")) : Optional.empty();
			// Uses the same both-hands damage test as repair, so the precheck passes exactly when
			// repair has a stack to mend.
			case "pathcraft:repair" -> damagedHeld(caster) ? Optional.empty() : hint("damaged");
			case "pathcraft:open" -> openableAimed(caster, range) ? Optional.empty() : hint("openable");
			// remote_use checks at its own range_blocks (default 9), the same parameter remoteUse
			// reads, not at the spell's range.
			case "pathcraft:remote_use" -> usableAimed(caster, effect.number("range_blocks", 9.0))
				? Optional.empty() : hint("usable");
			case "pathcraft:dispel" -> CreatureEffects.dispellable(caster, range)
				? Optional.empty() : hint("dispel");
			case "pathcraft:atone" -> Atonement.aimed(caster, range).isPresent()
				? Optional.empty() : hint("fallen");
			case "pathcraft:teleport", "pathcraft:circle", "pathcraft:gate" ->
				TravelEffects.precheck(caster, effect);
			// The check is inverted here: a wish already pending produces the hint, and none
			// pending lets the cast go ahead.
			case "pathcraft:wish" -> WishService.pending(caster).isPresent() ? hint("wish_held") : Optional.empty();
			case "pathcraft:find_path" -> TravelEffects.precheckPath(caster);
			default -> Optional.empty();
		};
	}

	/**
	 * The key is appended to the pathcraft.spell.hint. prefix, so hint("item") yields the
	 * translation key pathcraft.spell.hint.item.
	 */
	private static Optional<Component> hint(String key) {
		return Optional.of(Component.m_237115_("pathcraft.spell.hint." + key));
	}

	private static boolean damagedHeld(ServerPlayer caster) {
		// Main hand is checked before off hand; the first damaged stack found returns true.
		for (InteractionHand hand : InteractionHand.values()) {
			if (caster.m_21120_(hand).m_41768_()) {
				return true;
			}
		}
		return false;
	}

	private static boolean openableAimed(ServerPlayer caster, double range) {
		HitResult hit = SpellTargeting.pick(caster, range);
		// Mirrors the tests open applies, so a block that passes here is one open will act on.
		if (hit instanceof BlockHitResult b && b.m_6662_() == HitResult.Type.BLOCK) {
			// A closed lock passes, as open() tries locks first.
			if (Locks.closed(caster.m_284548_(), b.m_82425_(), caster.m_9236_().m_213780_()).isPresent()) return true;
			BlockState state = caster.m_9236_().m_8055_(b.m_82425_());
			boolean openable = state.m_60734_() instanceof DoorBlock
				|| state.m_60734_() instanceof net.minecraft.world.level.block.TrapDoorBlock
				|| state.m_60734_() instanceof FenceGateBlock;
			// The has-property test comes before the value is read, so a door-type block without
			// that property fails instead of throwing; a door that is already open also fails.
			return openable && state.m_61138_(BlockStateProperties.f_61446_)
				&& !state.m_61143_(BlockStateProperties.f_61446_);
		}
		return false;
	}

	private static boolean usableAimed(ServerPlayer caster, double range) {
		HitResult hit = SpellTargeting.pick(caster, range);
		// An entity hit that is not an item returns false at once; block checks are reached only
		// for block hits.
		if (hit instanceof EntityHitResult e) {
			return e.m_82443_() instanceof ItemEntity;
		}
		if (hit instanceof BlockHitResult b && b.m_6662_() == HitResult.Type.BLOCK) {
			BlockState state = caster.m_9236_().m_8055_(b.m_82425_());
			// Mirrors the lever and button test in remoteUse.
			return state.m_60734_() instanceof net.minecraft.world.level.block.LeverBlock
				|| state.m_60734_() instanceof net.minecraft.world.level.block.ButtonBlock;
		}
		return false;
	}

	/** The school of the spell currently being applied. */
	private static String currentSchool = "";

	/**
	 * Code running inside apply or inSchool sees that spell's school; outside any such call it is
	 * the initial empty value.
	 */
	public static String currentSchool() {
		return currentSchool;
	}

	public static boolean apply(Context ctx) {
		// The handler's boolean result passes straight through; false also covers an effect type
		// the dispatch does not know.
		return inSchool(ctx.spell().school(), () -> applyEffect(ctx));
	}

	/**
	 * Runs {@code work} with {@code school} as the current school, restoring
	 * the previous one afterwards.
	 */
	public static <T> T inSchool(String school, java.util.function.Supplier<T> work) {
		// Saving the previous value lets nested calls restore the outer school, and the finally
		// block restores it even when work throws.
		String before = currentSchool;
		currentSchool = school;
		try {
			return work.get();
		} finally {
			currentSchool = before;
		}
	}

	private static boolean applyEffect(Context ctx) {
		// Handlers receive the metamagic-adjusted spec and the switch key is read from it; ignite
		// takes only ctx and never sees the adjusted spec.
		FeatureSpec effect = Metamagic.modify(ctx.spell().effect(), ctx.metamagic());
		return switch (effect.type()) {
			case "pathcraft:ignite" -> ignite(ctx);
			case "pathcraft:repair" -> repair(ctx, effect);
			case "pathcraft:remote_use" -> remoteUse(ctx, effect);
			case "pathcraft:ray" -> ray(ctx, effect);
			// With PROJECTILES on, missiles and bolts fly as bolt entities resolved on impact;
			// with it off, missiles hit at once and a bolt falls back to the instant ray.
			case "pathcraft:missiles" -> PathCraftConfig.PROJECTILES.get()
				? missileVolley(ctx, effect) : missiles(ctx, effect);
			case "pathcraft:bolt" -> PathCraftConfig.PROJECTILES.get() ? bolt(ctx, effect) : ray(ctx, effect);
			case "pathcraft:grant_effect" -> grantEffect(ctx, effect);
			case "pathcraft:grant_marker" -> grantMarker(ctx, effect);
			case "pathcraft:open" -> open(ctx, effect);
			case "pathcraft:burst" -> burst(ctx, effect);
			case "pathcraft:line" -> line(ctx, effect);
			case "pathcraft:cone" -> cone(ctx, effect);
			case "pathcraft:afflict" -> CreatureEffects.afflict(ctx, effect);
			case "pathcraft:aggro" -> AggroEffects.apply(ctx, effect);
			case "pathcraft:roll" -> RollEffects.apply(ctx, effect);
			case "pathcraft:dispel" -> CreatureEffects.dispel(ctx, effect);
			case "pathcraft:remove_curse" -> UtilityEffects.removeCurse(ctx, effect);
			case "pathcraft:identify" -> UtilityEffects.identify(ctx, effect);
			case "pathcraft:detect_magic" -> UtilityEffects.detectMagic(ctx, effect);
			case "pathcraft:create_water" -> UtilityEffects.createWater(ctx, effect);
			case "pathcraft:prestidigitation" -> UtilityEffects.prestidigitation(ctx, effect);
			case "pathcraft:dimension_door" -> UtilityEffects.dimensionDoor(ctx, effect);
			case "pathcraft:place_temp" -> BlockEffects.placeTemp(ctx, effect);
			case "pathcraft:zone" -> BlockEffects.zone(ctx, effect);
			case "pathcraft:carve_temp" -> BlockEffects.carveTemp(ctx, effect);
			case "pathcraft:shape_stone" -> BlockEffects.shapeStone(ctx, effect);
			case "pathcraft:wall" -> BlockEffects.wall(ctx, effect);
			case "pathcraft:transmute" -> BlockEffects.transmute(ctx, effect);
			case "pathcraft:buff" -> CreatureEffects.buff(ctx, effect);
			case "pathcraft:fascinate" -> Fascinate.apply(ctx, effect);
			case "pathcraft:fraction_damage" -> DamageEffects.fractionDamage(ctx, effect);
			case "pathcraft:bomb" -> BombEffects.throwBomb(ctx, effect);
			case "pathcraft:heal" -> CreatureEffects.heal(ctx, effect);
			case "pathcraft:browbeat" -> Browbeating.apply(ctx, effect);
			case "pathcraft:quarry" -> Quarry.apply(ctx, effect);
			case "pathcraft:fortune" -> Fortune.apply(ctx, effect);
			case "pathcraft:call_familiar" -> Familiars.apply(ctx, effect);
			case "pathcraft:bind_object" -> BondedObject.bind(ctx, effect);
			case "pathcraft:gust" -> GustEffects.gust(ctx, effect);
			case "pathcraft:decoy" -> Decoys.apply(ctx, effect);
			case "pathcraft:rune" -> Runes.lay(ctx, effect);
			case "pathcraft:cure" -> CreatureEffects.cure(ctx, effect);
			case "pathcraft:read_marker" -> UtilityEffects.readMarker(ctx, effect);
			case "pathcraft:raise_dead" -> UtilityEffects.raiseDead(ctx, effect);
			// Summons and Atonement get ctx.range(), which already includes the metamagic range
			// scale.
			case "pathcraft:summon" -> Summons.cast(ctx.caster(), ctx.casterLevel(), effect, ctx.range());
			case "pathcraft:atone" -> Atonement.cast(ctx.caster(), effect, ctx.range());
			case "pathcraft:create_item" -> NatureEffects.createItem(ctx, effect);
			case "pathcraft:plant_growth" -> NatureEffects.plantGrowth(ctx, effect);
			case "pathcraft:call_lightning" -> NatureEffects.callLightning(ctx, effect);
			case "pathcraft:chain" -> DamageEffects.chain(ctx, effect);
			case "pathcraft:disintegrate" -> DamageEffects.disintegrate(ctx, effect);
			case "pathcraft:slay" -> DamageEffects.slay(ctx, effect);
			case "pathcraft:move_earth" -> BlockEffects.moveEarth(ctx, effect);
			case "pathcraft:cage" -> BlockEffects.cage(ctx, effect);
			case "pathcraft:weather" -> UtilityEffects.weather(ctx, effect);
			case "pathcraft:teleport" -> TravelEffects.teleport(ctx, effect);
			case "pathcraft:gate" -> TravelEffects.gate(ctx, effect);
			// Only a kind of "miracle" selects MIRACLE; any other value, or none, casts a WISH.
			case "pathcraft:wish" -> WishService.cast(ctx.caster(),
				"miracle".equals(effect.string("kind").orElse("wish")) ? WishService.Kind.MIRACLE : WishService.Kind.WISH,
				ctx.casterLevel());
			case "pathcraft:recall" -> TravelEffects.recall(ctx, effect);
			case "pathcraft:phase" -> TravelEffects.phase(ctx, effect);
			case "pathcraft:plane_shift" -> TravelEffects.planeShift(ctx, effect);
			case "pathcraft:circle" -> TravelEffects.circle(ctx, effect);
			case "pathcraft:dominate" -> DamageEffects.dominate(ctx, effect);
			case "pathcraft:find_path" -> TravelEffects.findPath(ctx, effect);
			default -> false;
		};
	}

	static double averageDamage(FeatureSpec effect, int casterLevel) {
		return SpellDamage.average(effect, casterLevel);
	}

	/** Damage to one target at the configured spell damage scale. */
	static int damageTo(Context ctx, LivingEntity target, double average, boolean touchAttack) {
		// Identical to resolved except that the scale is always the configured SPELL_DAMAGE_SCALE.
		return resolved(ctx, target, average, touchAttack, PathCraftConfig.SPELL_DAMAGE_SCALE.get());
	}

	/**
	 * The save's tags for a spell: its school and {@code spell}, plus whatever
	 * the effect declares.
	 */
	public static Set<String> saveTags(SpellDef spell) {
		// A HashSet collapses duplicates: school evocation plus effect tags [fire, spell] gives
		// {spell, evocation, fire}. The tags come from the spell's own effect, not the
		// metamagic-adjusted copy.
		var tags = new java.util.HashSet<String>(List.of("spell", spell.school()));
		tags.addAll(spell.effect().strings("tags"));
		return tags;
	}

	static int resolved(Context ctx, LivingEntity target, double average, boolean touchAttack, double scale) {
		// Discards everything in the result except the final damage.
		return resolvedFull(ctx, target, average, touchAttack, scale).damage();
	}

	static SpellResolver.Result resolvedFull(Context ctx, LivingEntity target, double average,
												boolean touchAttack, double scale) {
		// These defaults stand when the spell has no save or the target has none: the resolver
		// then sees no save, a DC of 0 and HALF.
		OptionalDouble save = OptionalDouble.empty();
		var saveEffect = SaveEffect.HALF;
		int dc = 0;
		if (ctx.spell().save().isPresent()) {
			var def = ctx.spell().save().get();
			Optional<SaveService.Save> targetSave = SaveService.save(target, def.type(), saveTags(ctx.spell()));
			if (targetSave.isPresent()) {
				save = OptionalDouble.of(targetSave.get().bonus());
				// Any save effect string other than "negate" is treated as half damage.
				saveEffect = def.effect().equals("negate") ? SaveEffect.NEGATE : SaveEffect.HALF;
				// Evasion only applies to Reflex saves for half damage.
				if (saveEffect == SaveEffect.HALF && def.type().equals("ref")) {
					// Improved evasion is tested first, so it wins when a target has both evasion
					// flags.
					saveEffect = targetSave.get().improvedEvasion() ? SaveEffect.HALF_IMPROVED_EVASION
						: targetSave.get().evasion() ? SaveEffect.HALF_EVASION : SaveEffect.HALF;
				}
				// The DC is computed only when a save actually applies.
				dc = dc(ctx);
			}
		}
		// Only touch attacks roll: the caster's ranged attack bonus is set against the target's
		// touch AC; otherwise the attack stays empty.
		OptionalDouble attack = touchAttack ? OptionalDouble.of(ctx.character().core().rangedAttack())
			: OptionalDouble.empty();
		SpellResolver.Input in = new SpellResolver.Input(average, ctx.asf(),
			ctx.casterLevel(), penetrationBonus(ctx),
			ctx.spell().spellResistance() ? spellResistance(target) : 0.0,
			save, dc, saveEffect, attack, touchAc(target));
		// The same contest bounds feed the feedback fraction below, so the chance shown matches
		// the one the resolver used.
		SpellResolver.Result result = SpellResolver.resolve(in, scale, PathCraftConfig.contestBounds());
		// Show the save roll to targets that want save feedback.
		if (save.isPresent() && Feedback.saves(target)) {
			Feedback.save(target, Feedback.spellName(ctx.spell().id()), ctx.spell().save().get().type(),
				save.getAsDouble(), dc, SaveRules.fraction(save.getAsDouble(), dc, PathCraftConfig.contestBounds()),
				Feedback.effectResult(1.0, result.saveMultiplier()));
		}
		return result;
	}

	/** The caster's save DC for this spell at this cast level. */
	static int dc(Context ctx) {
		int mod = 0;
		// The first caster entry whose class lists the spell, or whose spellbook holds it,
		// supplies the ability modifier; when none matches, the modifier stays 0.
		for (SpellService.Caster caster : SpellService.casters(ctx.caster())) {
			if (ctx.spell().levels().containsKey(caster.classId())
				|| SpellService.book(ctx.caster(), caster).containsKey(ctx.spell().id())) {
				mod = Abilities.modifier(CharacterRules.abilityScore(ctx.character(), caster.casting().ability()));
				break;
			}
		}
		// Only spell_dc_bonus features naming this spell's school count, each adding its value
		// (default 1); the int cast truncates the sum, so 1.5 plus 1 gives 2.
		int focus = (int) ctx.character().featuresOfType("pathcraft:spell_dc_bonus")
			.filter(f -> f.string("school").orElse("").equals(ctx.spell().school()))
			.mapToDouble(f -> f.number("value", 1.0)).sum();
		// For example, with spellLevel 3 and modifier 4, one focus point and a dcBonus of 2 add 3
		// to SpellMath.dc(3, 4).
		return SpellMath.dc(ctx.spellLevel(), mod) + focus + ctx.dcBonus();
	}

	/**
	 * The caster's spell penetration bonus: their own features plus the
	 * teamwork bonus from a nearby allied spellcaster.
	 */
	private static double penetrationBonus(Context ctx) {
		// Feature values default to 0 when absent; the teamwork call is passed the ally tag, the
		// teamwork feature id, the value key and 6.0.
		return ctx.character().featuresOfType("pathcraft:spell_penetration_bonus")
			.mapToDouble(f -> f.number("value", 0.0)).sum()
			+ co.elberio.PathCraft.party.Teamwork.bonusNear(ctx.caster(), "pathcraft:allied_spellcaster",
			"pathcraft:teamwork_spell_penetration", "value", 6.0);
	}

	/**
	 * A creature's spell resistance: for players the best of their features and
	 * gear, for mobs their stat block's value when they have one, else 0.
	 */
	public static double spellResistance(LivingEntity target) {
		// For players each spell_resistance feature scores base plus per_level times the caster's
		// level in its named class, and the best score wins: base 6 and per_level 1 at class level
		// 5 give 11. A class the player lacks counts as level 0.
		if (target instanceof Player player) {
			CompiledCharacter c = CharacterService.compiled(player);
			double soul = c.featuresOfType("pathcraft:spell_resistance")
				.mapToDouble(f -> f.number("base", 0.0)
					+ f.number("per_level", 0.0) * c.classLevels().getOrDefault(f.string("class").orElse(""), 0))
				.max().orElse(0.0);
			// Gear can only raise the figure: 11 from features and 13 from items give 13.
			return Math.max(soul, ItemAbilities.spellResistance(player));
		}
		// Mobs get resistance only when their data entry is flagged for it; an unflagged or
		// unlisted mob gets 0.
		return mobEntry(target).filter(MobStatsEntry::spellResistance)
			.map(e -> (double) MobStatService.blockOf(target, e).spellResistance())
			.orElse(0.0);
	}

	/** The defender's touch AC: armor doesn't count. */
	private static double touchAc(LivingEntity target) {
		if (target instanceof Player player) {
			CompiledCharacter c = CharacterService.compiled(player);
			// For players, armor AC is taken off total AC: AC 18 with 6 from armor gives touch AC
			// 12.
			return c.core().ac() - c.core().armorAc();
		}
		// Mobs with a data entry use their stat block's touch AC; unlisted mobs default to 10.
		return mobEntry(target).map(e -> {
			MobStats.Block block = MobStatService.blockOf(target, e);
			return block.touchAc();
		}).orElse(10.0);
	}

	private static java.util.Optional<MobStatsEntry> mobEntry(LivingEntity target) {
		// A type with no registry key yields empty rather than a lookup on null.
		ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(target.m_6095_());
		return id == null ? java.util.Optional.empty() : PathCraftData.mobStats(id);
	}

	/** Deals the damage as a magic attack credited to the caster. */
	static void harm(Context ctx, LivingEntity target, int damage) {
		// Zero or negative damage, for example a negated save or a resisted spell, skips the hurt
		// call entirely.
		if (damage <= 0) {
			return;
		}
		// The caster fills both entity slots of the damage source.
		target.m_6469_(ctx.caster().m_269291_().m_269104_(ctx.caster(), ctx.caster()), damage);
	}

	private static boolean ray(Context ctx, FeatureSpec effect) {
		boolean undeadOnly = effect.flag("undead_only", false);
		boolean evilOnly = effect.flag("evil_only", false);
		// The fallback is chosen in order: undead_only first, then a positive fire_seconds, then
		// acid damage, else the default particle; a "particle" parameter overrides it in
		// Aftermath.particle.
		ParticleOptions fallback = undeadOnly ? ParticleTypes.f_123810_
			: effect.number("fire_seconds", 0.0) > 0 ? ParticleTypes.f_123744_
			: "acid".equals(effect.string("damage_type").orElse("")) ? ParticleTypes.f_123753_
			: ParticleTypes.f_175821_;
		ParticleOptions particle = Aftermath.particle(effect, "particle", fallback);
		// Targets must be harmable by the caster, and also undead when undead_only is set, and
		// evil by Evil.is when evil_only is set.
		Optional<LivingEntity> hit = SpellTargeting.aimed(ctx.caster(), ctx.range(),
			t -> SpellTargeting.mayHarm(ctx.caster(), t)
				&& (!undeadOnly || t.m_6336_() == MobType.f_21641_)
				&& (!evilOnly || Evil.is(t)));
		// The sound plays before the hit test, so a miss is heard too.
		rayUp(ctx, particle);
		if (hit.isPresent()) {
			LivingEntity target = hit.get();
			// The average is scaled by the Aftermath factor for this target before resolving, and
			// a ray is a touch attack.
			harm(ctx, target, damageTo(ctx,
				target, averageDamage(effect, ctx.casterLevel()) * Aftermath.factor(effect, target), true));
			Aftermath.apply(ctx, effect, target);
			if (effect.number("fire_seconds", 0.0) > 0) {
				// fire_seconds is truncated to whole seconds: 3.7 sets 3.
				target.m_20254_((int) effect.number("fire_seconds", 0.0));
			}
			trail(ctx, target.m_146892_(), particle);
			flash(ctx, target.m_146892_(), particle);
			return true;
		}
		boolean acted = false;
		// Freezing is tried only when no creature was hit and the griefing rule allows block
		// changes.
		if (effect.flag("freeze_water", false) && mayChangeBlocks(ctx)) {
			Vec3 from = ctx.caster().m_146892_();
			BlockHitResult water = ctx.level().m_45547_(new ClipContext(from,
				from.m_82549_(ctx.caster().m_20154_().m_82490_(ctx.range())),
				ClipContext.Block.COLLIDER, ClipContext.Fluid.SOURCE_ONLY, ctx.caster()));
			// The clip counts only source fluids; the hit block must also pass the fluid test, the
			// block above must pass its empty test, and the place event must not be cancelled.
			if (water.m_6662_() == HitResult.Type.BLOCK
				&& ctx.level().m_6425_(water.m_82425_()).m_76170_()
				&& ctx.level().m_8055_(water.m_82425_().m_7494_()).m_60795_()
				&& mayPlace(ctx, water.m_82425_())) {
				ctx.level().m_46597_(water.m_82425_(), Blocks.f_50449_.m_49966_());
				trail(ctx, Vec3.m_82512_(water.m_82425_()), particle);
				flash(ctx, Vec3.m_82512_(water.m_82425_()), particle);
				return true;
			}
		}
		// Nothing hit: still show the beam out to where it stops.
		shineOut(ctx, particle);
		return acted;
	}

	/** Renders a beam out to the first block it meets, or to full range. */
	static void shineOut(Context ctx, ParticleOptions particle) {
		Vec3 from = ctx.caster().m_146892_();
		// The clip ignores fluids, so the shown beam passes through water and stops at the first
		// solid collider.
		Vec3 far = from.m_82549_(ctx.caster().m_20154_().m_82490_(ctx.range()));
		BlockHitResult wall = ctx.level().m_45547_(new ClipContext(from, far,
			ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, ctx.caster()));
		Vec3 end = wall.m_6662_() == HitResult.Type.MISS ? far : wall.m_82450_();
		trail(ctx, end, particle);
		flash(ctx, end, particle);
	}

	/** Plays the cast sound matching the ray's particle. */
	private static void rayUp(Context ctx, ParticleOptions particle) {
		// The sound is picked by the particle's identity; any particle not listed, including one
		// set by the particle parameter, gets the last sound.
		net.minecraft.sounds.SoundEvent sound = particle == ParticleTypes.f_123744_ ? SoundEvents.f_11874_
			: particle == ParticleTypes.f_123753_ ? SoundEvents.f_12388_
			: particle == net.minecraft.core.particles.ParticleTypes.f_123810_ ? SoundEvents.f_144243_
			: particle == net.minecraft.core.particles.ParticleTypes.f_175830_ ? SoundEvents.f_12521_
			: SoundEvents.f_11983_;
		ctx.level().m_5594_(null, ctx.caster().m_20183_(), sound, SoundSource.PLAYERS, 0.5F, 1.6F);
	}

	/** A small particle burst at the impact point. */
	static void flash(Context ctx, Vec3 at, ParticleOptions particle) {
		// Eight particles with a spread of 0.15 and speed 0.03 around the point.
		ctx.level().m_8767_(particle, at.f_82479_, at.f_82480_, at.f_82481_, 8, 0.15, 0.15, 0.15, 0.03);
	}

	/** Whether the target is a player with a Shield buff running. */
	public static boolean shielded(LivingEntity target) {
		// Only players can be shielded; any other creature always gives false.
		return target instanceof Player player && BuffService.running(player).contains("pathcraft:shield");
	}

	/** Where a shot leaves from: a little in front of the eye and slightly below it. */
	private static Vec3 muzzle(ServerPlayer caster, Vec3 direction) {
		// The shot starts 0.6 blocks along the direction from the eye, then 0.2 blocks lower.
		return caster.m_146892_().m_82549_(direction.m_82490_(0.6)).m_82520_(0.0, -0.2, 0.0);
	}

	private static boolean bolt(Context ctx, FeatureSpec effect) {
		ServerPlayer caster = ctx.caster();
		// The same filter picks the aimed creature and is handed to the bolt, so it limits what
		// the bolt may strike.
		java.util.function.Predicate<LivingEntity> valid = t -> SpellTargeting.mayHarm(caster, t);
		ParticleOptions particle = "acid".equals(effect.string("damage_type").orElse(""))
			? ParticleTypes.f_123753_ : ParticleTypes.f_175821_;
		Optional<LivingEntity> aimed = SpellTargeting.aimed(caster, ctx.range(), valid);
		// Lob at the aimed creature's centre, or at whatever the caster looks at.
		Vec3 aim;
		// An aimed creature is lobbed at its bounding-box centre; failing that, the picked point;
		// on a miss, the point at full range along the look.
		if (aimed.isPresent()) {
			aim = aimed.get().m_20191_().m_82399_();
		} else {
			HitResult pick = SpellTargeting.pick(caster, ctx.range());
			aim = pick.m_6662_() == HitResult.Type.MISS
				? caster.m_146892_().m_82549_(caster.m_20154_().m_82490_(ctx.range())) : pick.m_82450_();
		}
		double speed = effect.number("speed", 1.4);
		double gravity = effect.number("gravity", 0.05);
		Vec3 start = muzzle(caster, caster.m_20154_());
		Vec3 delta = aim.m_82546_(start);
		// The horizontal components are passed before the vertical one; the gravity given here is
		// the same value handed to the bolt, so its flight follows the lob solved for.
		BoltMath.Vec v = BoltMath.lobVelocity(delta.f_82479_, delta.f_82481_, delta.f_82480_, speed, gravity);
		double average = averageDamage(effect, ctx.casterLevel());
		// The volley holds a lambda that reads the refund hook when it fires, not when the volley
		// is made.
		SpellBolts.Volley volley = new SpellBolts.Volley(() -> ctx.refund().run());
		SpellBolts.Impact impact = new SpellBolts.Impact() {
			@Override
			public boolean onCreature(SpellBolts.Bolt bolt, LivingEntity target, Vec3 at) {
				// Each impact resolves as a touch attack against the creature struck, which may
				// differ from the one aimed at.
				harm(ctx, target, damageTo(ctx, target, average, true));
				splash(ctx, at, particle);
				return true;
			}

			@Override
			public void onBlock(SpellBolts.Bolt bolt, Vec3 at) {
				splash(ctx, at, particle);
			}
		};
		// The bolt's tint follows its element: green for acid, pale blue otherwise.
		int tint = "acid".equals(effect.string("damage_type").orElse("")) ? 0x9BE22E : 0x8FE3FF;
		// The two zeros after the lifetime are the homing reach and turn rate, which missileVolley
		// fills from its homing block; the bolt starts at the current game time.
		SpellBolts.launch(new SpellBolts.Bolt(ctx.level(), ctx, volley, impact, particle, tint, 0.55F,
			start, new Vec3(v.x(), v.y(), v.z()),
			gravity, ctx.level().m_46467_(),
			effect.integer("lifetime_ticks", 60), 0.0, 0.0, valid));
		// Sealed only once every bolt in the volley has been launched, matching the order in
		// missileVolley.
		volley.seal();
		ctx.level().m_5594_(null, caster.m_20183_(), SoundEvents.f_12392_, SoundSource.PLAYERS, 0.6F, 1.4F);
		return true;
	}

	/** An elemental burst where the bolt met whatever it met. */
	private static void splash(Context ctx, Vec3 at, ParticleOptions particle) {
		// Fourteen particles plus a sound at the impact point, for both creature and block hits.
		ctx.level().m_8767_(particle, at.f_82479_, at.f_82480_, at.f_82481_, 14, 0.25, 0.2, 0.25, 0.05);
		ctx.level().m_5594_(null, BlockPos.m_274446_(at), SoundEvents.f_11937_, SoundSource.PLAYERS, 0.4F, 1.6F);
	}

	/**
	 * Magic missiles as real projectiles: a fanned, staggered volley of homing
	 * bolts, each hit resolved on its own.
	 */
	private static boolean missileVolley(Context ctx, FeatureSpec effect) {
		ServerPlayer caster = ctx.caster();
		// With first 1, every 2 and max 5: CL 1 gives 1 missile, CL 3 gives 2, CL 9 gives 5 and CL
		// 11 is capped at 5. every_levels below 1 counts as 1, and CL 0 gives (−1)/2, which is 0
		// in integer division, so still 1.
		int count = Math.min(effect.integer("max", 5),
			effect.integer("first", 1) + (ctx.casterLevel() - 1) / Math.max(1, effect.integer("every_levels", 2)));
		double average = averageDamage(effect, ctx.casterLevel());
		double fan = effect.number("fan_degrees", 12.0);
		double speed = effect.number("speed", 1.0);
		// A negative volley_ticks is clamped to 0, which launches every missile on the same tick.
		int volleyTicks = Math.max(0, effect.integer("volley_ticks", 1));
		long lifetime = effect.integer("lifetime_ticks", 60);
		// The homing block is optional: acquire defaults to 12 blocks and turn to 30 degrees per
		// tick, converted to radians.
		com.google.gson.JsonObject homing = effect.params().has("homing")
			? effect.params().getAsJsonObject("homing") : new com.google.gson.JsonObject();
		double acquire = homing.has("acquire_blocks") ? homing.get("acquire_blocks").getAsDouble() : 12.0;
		double turn = Math.toRadians(homing.has("turn_degrees_per_tick")
			? homing.get("turn_degrees_per_tick").getAsDouble() : 30.0);
		java.util.function.Predicate<LivingEntity> valid = t -> SpellTargeting.mayHarm(caster, t);
		Optional<LivingEntity> aimed = SpellTargeting.aimed(caster, ctx.range(), valid);
		// With nothing to hunt nearby, the missiles expire quickly.
		if (aimed.isEmpty() && ctx.level().m_6443_(LivingEntity.class,
			caster.m_20191_().m_82400_(acquire + 12.0), valid::test).isEmpty()) {
			// With default settings the search box is grown by 24 blocks; if it holds no harmable
			// creature and nothing is aimed, lifetime drops to at most 20 ticks.
			lifetime = Math.min(lifetime, 20L);
		}
		SpellBolts.Volley volley = new SpellBolts.Volley(() -> ctx.refund().run());
		SpellBolts.Impact impact = new SpellBolts.Impact() {
			@Override
			public boolean onCreature(SpellBolts.Bolt bolt, LivingEntity target, Vec3 at) {
				// A shielded player absorbs the missile: a flash and a sound play, and false is
				// returned instead of true as on a hit.
				if (shielded(target)) {
					flash(ctx, at, ParticleTypes.f_123797_);
					ctx.level().m_5594_(null, BlockPos.m_274446_(at), SoundEvents.f_12346_, SoundSource.PLAYERS, 0.6F, 1.4F);
					return false;
				}
				// Missiles do not roll to hit; each one resolves separately at the configured
				// scale.
				SpellResolver.Result result = resolvedFull(ctx, target, average, false, PathCraftConfig.SPELL_DAMAGE_SCALE.get());
				// Clearing hurt invulnerability lets several missiles striking within a short time
				// each deal damage.
				target.f_19802_ = 0;
				// The unrounded damage and the target's UUID go to the volley, whose damageNow
				// decides the whole damage dealt for this impact.
				harm(ctx, target, bolt.volley().damageNow(target.m_20148_(), result.beforeRounding()));
				flash(ctx, at, ParticleTypes.f_123808_);
				return true;
			}

			@Override
			public void onExpire(SpellBolts.Bolt bolt) {
				flash(ctx, bolt.position(), ParticleTypes.f_123809_);
			}
		};
		long now = ctx.level().m_46467_();
		for (int i = 0; i < count; i++) {
			// A single missile flies straight; a volley splays evenly across the fan
			// and launches staggered across ticks.
			double offset = count == 1 ? 0.0 : (i - (count - 1) / 2.0) * fan / (count - 1);
			Vec3 direction = caster.m_20154_().m_82524_((float) Math.toRadians(offset)).m_82541_();
			// Launch times are staggered: missile i starts at now plus i times volleyTicks, so 5
			// missiles at 1 tick start on ticks 0 to 4.
			SpellBolts.Bolt missile = new SpellBolts.Bolt(ctx.level(), ctx, volley, impact,
				ParticleTypes.f_123809_, 0xC77DFF, 0.4F,
				muzzle(caster, direction), direction.m_82490_(speed), 0.0,
				now + i * (long) volleyTicks, lifetime, acquire, turn, valid);
			// The first missile locks onto the aimed creature.
			if (i == 0 && aimed.isPresent()) {
				// Only the first missile is given an explicit target; the rest rely on homing to
				// find one.
				missile.aimAt(aimed.get());
			}
			SpellBolts.launch(missile);
		}
		volley.seal();
		ctx.level().m_5594_(null, caster.m_20183_(), SoundEvents.f_11862_, SoundSource.PLAYERS, 0.6F, 1.8F);
		return true;
	}

	private static boolean missiles(Context ctx, FeatureSpec effect) {
		Optional<LivingEntity> aimed = SpellTargeting.aimed(ctx.caster(), ctx.range(), t -> SpellTargeting.mayHarm(ctx.caster(), t));
		// The fallback search for a hostile ahead is capped at 24 blocks even when the spell's
		// range is longer.
		Optional<LivingEntity> target = aimed.isPresent() ? aimed
			: SpellTargeting.nearestHostileAhead(ctx.caster(), Math.min(ctx.range(), 24.0));
		if (target.isEmpty()) {
			// No target: the darts fly out a short way and fizzle.
			Vec3 out = ctx.caster().m_146892_().m_82549_(ctx.caster().m_20154_().m_82490_(Math.min(ctx.range(), 8.0)));
			trail(ctx, out, ParticleTypes.f_123809_);
			flash(ctx, out, ParticleTypes.f_123809_);
			return false;
		}
		int count = Math.min(effect.integer("max", 5),
			effect.integer("first", 1) + (ctx.casterLevel() - 1) / Math.max(1, effect.integer("every_levels", 2)));
		// All missiles land as one combined hit resolved once: 3 missiles averaging 3.5 make 10.5
		// before the save and resistance.
		double total = count * averageDamage(effect, ctx.casterLevel());
		harm(ctx, target.get(), damageTo(ctx, target.get(), total, false));
		trail(ctx, target.get().m_146892_(), ParticleTypes.f_123809_);
		return true;
	}

	private static boolean cone(Context ctx, FeatureSpec effect) {
		double length = effect.number("length_blocks", 5.0);
		double half = Math.toRadians(effect.number("half_angle_degrees", 45.0));
		Vec3 from = ctx.caster().m_146892_();
		Vec3 look = ctx.caster().m_20154_();
		double average = averageDamage(effect, ctx.casterLevel());
		boolean caught = false;
		for (LivingEntity target : ctx.level().m_6443_(LivingEntity.class,
			ctx.caster().m_20191_().m_82400_(length + 1.0),
			t -> SpellTargeting.mayHarm(ctx.caster(), t))) {
			// Distance and angle are measured from the caster's eye to the target's bounding-box
			// centre.
			Vec3 to = target.m_20191_().m_82399_().m_82546_(from);
			double distance = to.m_82553_();
			// Reach grows by half the target's width, so a 5-block cone still catches a 1-wide mob
			// whose centre is 5.5 blocks away.
			if (distance > length + target.m_20205_() / 2.0) {
				continue;
			}
			// Below 0.5 blocks the angle test is skipped, since the direction to a target that
			// close says little; such targets are always caught.
			if (distance >= 0.5) {
				// The dot product is clamped to [−1, 1] so rounding cannot push acos to NaN; with
				// a 45-degree half angle, a target 60 degrees off the look is skipped.
				double angle = Math.acos(Math.max(-1.0, Math.min(1.0, to.m_82541_().m_82526_(look))));
				if (angle > half) {
					continue;
				}
			}
			harm(ctx, target, damageTo(ctx, target, average * Aftermath.factor(effect, target), false));
			Aftermath.apply(ctx, effect, target);
			if (effect.number("ignite_seconds", 0.0) > 0) {
				// ignite_seconds is truncated to whole seconds, like fire_seconds in ray.
				target.m_20254_((int) effect.number("ignite_seconds", 0.0));
			}
			caught = true;
		}
		// One band of particles per block along the cone, widening with distance.
		ParticleOptions particle = co.elberio.PathCraft.spell.Aftermath.particle(effect, "particle",
			"cold".equals(effect.string("damage_type").orElse("fire"))
				? ParticleTypes.f_175821_ : ParticleTypes.f_123744_);
		// One band per whole block of length, widening as tan(half) × step × 0.6: at 45 degrees,
		// step 3 is 1.8 blocks wide with 9 particles.
		for (int step = 1; step <= (int) length; step++) {
			double width = Math.tan(half) * step * 0.6;
			Vec3 p = from.m_82549_(look.m_82490_(step));
			ctx.level().m_8767_(particle, p.f_82479_, p.f_82480_ - 0.2, p.f_82481_, 6 + step, width, width * 0.6, width, 0.02);
		}
		ctx.level().m_5594_(null, ctx.caster().m_20183_(),
			"cold".equals(effect.string("damage_type").orElse("fire"))
				? SoundEvents.f_144205_ : SoundEvents.f_11874_, SoundSource.PLAYERS, 0.8F, 1.0F);
		// The particles and sound play even when no creature was caught, and the result reports
		// only whether one was.
		return caught;
	}

	static OptionalDouble challengeRating(LivingEntity target) {
		// Empty for any creature without a mob data entry.
		return mobEntry(target).map(e -> OptionalDouble.of(MobStatService.effectiveCr(target, e)))
			.orElse(OptionalDouble.empty());
	}

	private static boolean burst(Context ctx, FeatureSpec effect) {
		HitResult hit = SpellTargeting.pick(ctx.caster(), ctx.range());
		// An entity hit centres the blast at that entity's mid-height; any other hit, including a
		// miss, uses the hit location.
		Vec3 centre = hit instanceof EntityHitResult e
			? e.m_82443_().m_20182_().m_82520_(0.0, e.m_82443_().m_20206_() / 2.0, 0.0) : hit.m_82450_();
		// count is clamped to at least 1 and delay to at least 0, so bad values still make one
		// blast.
		int count = Math.max(1, effect.integer("count", 1));
		int delay = Math.max(0, effect.integer("delay_ticks", 0));
		// A single blast with no delay strikes at once and reports whether it caught anyone.
		if (count == 1 && delay == 0) {
			return strike(ctx, effect, centre);
		}
		double scatter = effect.number("scatter_blocks", 0.0);
		// stagger_ticks defaults to 4 and is clamped to at least 1.
		int stagger = Math.max(1, effect.integer("stagger_ticks", 4));
		// Offsets are drawn uniformly in [−scatter, scatter] on x and z, so later blasts land on
		// the same height as the centre.
		for (int i = 0; i < count; i++) {
			// The first blast lands on the aimed point; later ones scatter around it.
			Vec3 at = i == 0 || scatter <= 0
				? centre
				: centre.m_82520_((ctx.level().f_46441_.m_188500_() * 2 - 1) * scatter,
					0.0, (ctx.level().f_46441_.m_188500_() * 2 - 1) * scatter);
			// Blast i is scheduled for delay + i × stagger ticks: with delay 0, stagger 4 and
			// count 3 the first strikes now and the others at 4 and 8; with delay 10 they strike
			// at 10, 14 and 18.
			if (delay == 0 && i == 0) {
				strike(ctx, effect, at);
				continue;
			}
			// The warning bloom: the eye sees the burst forming before it lands.
			ctx.level().m_8767_(ParticleTypes.f_123810_, at.f_82479_, at.f_82480_ + 1.0, at.f_82481_, 6, 0.1, 0.4, 0.1, 0.0);
			// Each scheduled strike captures the same ctx and its own point; the result is true
			// whether or not the later blasts will catch anyone.
			Scheduler.after(ctx.level().m_7654_(), delay + (long) i * stagger, () -> strike(ctx, effect, at));
		}
		return true;
	}

	private static boolean strike(Context ctx, FeatureSpec effect, Vec3 centre) {
		double radius = effect.number("radius_blocks", 6.0);
		double average = averageDamage(effect, ctx.casterLevel());
		boolean caught = false;
		// Repeated blasts clear hurt invulnerability so each one lands.
		boolean repeated = effect.integer("count", 1) > 1;
		for (LivingEntity target : SpellTargeting.harmableNear(ctx.caster(), centre, radius)) {
			// repeated is read from the effect's count, so one delayed blast leaves hurt
			// invulnerability alone.
			if (repeated) {
				target.f_19802_ = 0;
			}
			harm(ctx, target, damageTo(ctx,
				target, average * Aftermath.factor(effect, target), false));
			Aftermath.apply(ctx, effect, target);
			caught = true;
		}
		// One marker particle at the centre, then a cloud of 60 spread over radius/3 across and
		// radius/4 up.
		ctx.level().m_8767_(ParticleTypes.f_123812_, centre.f_82479_, centre.f_82480_, centre.f_82481_, 1, 0, 0, 0, 0);
		ctx.level().m_8767_(co.elberio.PathCraft.spell.Aftermath.particle(effect, "particle",
			ParticleTypes.f_123744_), centre.f_82479_, centre.f_82480_, centre.f_82481_, 60, radius / 3, radius / 4, radius / 3, 0.05);
		ctx.level().m_5594_(null, BlockPos.m_274446_(centre), SoundEvents.f_11913_, SoundSource.PLAYERS, 1.0F, 1.2F);
		return caught;
	}

	private static boolean line(Context ctx, FeatureSpec effect) {
		Vec3 from = ctx.caster().m_146892_();
		double length = effect.number("length_blocks", 36.0);
		Vec3 look = ctx.caster().m_20154_();
		// The clip stops at the first solid block, so a wall ends the line's reach.
		BlockHitResult wall = ctx.level().m_45547_(new ClipContext(from,
			from.m_82549_(look.m_82490_(length)), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, ctx.caster()));
		Vec3 end = wall.m_6662_() == HitResult.Type.MISS ? from.m_82549_(look.m_82490_(length)) : wall.m_82450_();
		double average = averageDamage(effect, ctx.casterLevel());
		// The box around the segment, grown by 1 block, only gathers candidates; the precise test
		// follows.
		net.minecraft.world.phys.AABB box = new net.minecraft.world.phys.AABB(from, end).m_82400_(1.0);
		boolean caught = false;
		for (LivingEntity target : ctx.level().m_6443_(LivingEntity.class, box,
			t -> SpellTargeting.mayHarm(ctx.caster(), t))) {
			// A target counts only when the segment crosses its bounding box grown by 0.5 blocks.
			if (target.m_20191_().m_82400_(0.5).m_82371_(from, end).isPresent()) {
				harm(ctx, target, damageTo(ctx,
					target, average * Aftermath.factor(effect, target), false));
				Aftermath.apply(ctx, effect, target);
				caught = true;
			}
		}
		ParticleOptions beam = co.elberio.PathCraft.spell.Aftermath.particle(effect, "particle",
			ParticleTypes.f_175830_);
		// One particle group per block along the look, up to the wall distance rounded up: a
		// 7.2-block line gets 8.
		int steps = (int) Math.ceil(from.m_82554_(end));
		for (int i = 1; i <= steps; i++) {
			Vec3 p = from.m_82549_(look.m_82490_(i));
			ctx.level().m_8767_(beam, p.f_82479_, p.f_82480_ - 0.2, p.f_82481_, 3, 0.1, 0.1, 0.1, 0.02);
		}
		ctx.level().m_5594_(null, ctx.caster().m_20183_(), SoundEvents.f_12090_, SoundSource.PLAYERS, 0.4F, 1.6F);
		return caught;
	}

	/** Sparkles down the firing line so a beam or jet reads across its full reach. */
	static void trail(Context ctx, Vec3 to, ParticleOptions particle) {
		// Start slightly below the eye, near the hand.
		Vec3 from = ctx.caster().m_146892_().m_82520_(0.0, -0.2, 0.0);
		// Steps are whole blocks with a minimum of 1, and both ends are drawn: 5.7 blocks gives 5
		// steps and 6 particles.
		int steps = Math.max(1, (int) from.m_82554_(to));
		for (int i = 0; i <= steps; i++) {
			Vec3 p = from.m_165921_(to, i / (double) steps);
			ctx.level().m_8767_(particle, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0, 0, 0, 0);
		}
	}

	private static boolean grantEffect(Context ctx, FeatureSpec effect) {
		// An unparseable or missing name gives a null id, and an unknown id gives no effect; both
		// return false.
		ResourceLocation id = ResourceLocation.m_135820_(effect.string("effect").orElse(""));
		MobEffect mobEffect = id == null ? null : ForgeRegistries.MOB_EFFECTS.getValue(id);
		if (mobEffect == null) {
			return false;
		}
		// ticks = seconds_per_cl × CL × 20 × asf: the defaults at CL 5 with asf 1 give 600 ticks,
		// or 30 seconds.
		int ticks = (int) Math.round(effect.number("seconds_per_cl", 6.0)
			* ctx.casterLevel() * 20.0 * ctx.asf());
		List<LivingEntity> targets = new ArrayList<>();
		double radius = effect.number("radius_blocks", 0.0);
		// A positive radius grants the effect to the caster and every ally in the box; radius 0
		// picks a touched creature, or the caster when none is found.
		if (radius > 0) {
			targets.add(ctx.caster());
			ctx.level().m_6443_(LivingEntity.class, ctx.caster().m_20191_().m_82400_(radius),
				e -> e != ctx.caster() && isAlly(ctx.caster(), e)).forEach(targets::add);
		} else {
			Optional<LivingEntity> touched = SpellTargeting.livingTarget(ctx.caster(),
				SpellTargeting.rangeBlocks("touch", ctx.casterLevel()));
			targets.add(touched.orElse(ctx.caster()));
		}
		// A zero-length effect is not worth granting.
		if (ticks < 1) {
			// The target list is gathered before this test but nothing has changed yet, so
			// returning here leaves the world untouched.
			return false;
		}
		for (LivingEntity target : targets) {
			// Every target gets amplifier 0 and the same duration, with the caster as the source.
			target.m_147207_(new MobEffectInstance(mobEffect, ticks, 0, false, true, true), ctx.caster());
		}
		return true;
	}

	/** Whether {@code e} is on the caster's side. */
	static boolean isAlly(ServerPlayer caster, LivingEntity e) {
		return co.elberio.PathCraft.party.Parties.isAlly(caster, e);
	}

	private static boolean grantMarker(Context ctx, FeatureSpec effect) {
		// A spec without a marker name grants nothing and returns false.
		String marker = effect.string("marker").orElse(null);
		if (marker == null) {
			return false;
		}
		LivingEntity target = SpellTargeting.livingTarget(ctx.caster(),
			SpellTargeting.rangeBlocks("touch", ctx.casterLevel())).orElse(ctx.caster());
		// The stored value is the expiry game time: now 1000 plus 24000 ticks at asf 1 gives
		// 25000.
		target.getPersistentData().m_128356_(Markers.key(marker),
			ctx.level().m_46467_() + Math.round(effect.number("ticks", 24000.0) * ctx.asf()));
		ctx.level().m_8767_(ParticleTypes.f_123748_, target.m_20185_(), target.m_20186_() + 1.0,
			target.m_20189_(), 10, 0.3, 0.5, 0.3, 0.0);
		return true;
	}

	/** The Mob Griefing rule; when registered and off, spells change no blocks. */
	public static GameRules.Key<GameRules.BooleanValue> griefingRule;

	static boolean mayChangeBlocks(Context ctx) {
		// An unregistered griefing rule reads as allowed.
		return griefingRule == null || ctx.level().m_46469_().m_46207_(griefingRule);
	}

	/** Offer the whole block change to protection mods before committing. */
	static boolean mayPlace(Context ctx, BlockPos pos) {
		// The snapshot records the current block before the event is posted; a cancelled event
		// means the change is refused.
		var snapshot = net.minecraftforge.common.util.BlockSnapshot.create(ctx.level().m_46472_(), ctx.level(), pos);
		return !net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.level.BlockEvent.EntityPlaceEvent(
			snapshot, ctx.level().m_8055_(pos), ctx.caster()));
	}

	/** Ask protection mods whether the caster may touch this block at all. */
	static boolean mayUse(Context ctx, BlockHitResult hit) {
		// The check is posted as a main-hand right click on the hit block; a cancelled event
		// refuses the use.
		return !net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(
			new net.minecraftforge.event.entity.player.PlayerInteractEvent.RightClickBlock(
				ctx.caster(), net.minecraft.world.InteractionHand.MAIN_HAND, hit.m_82425_(), hit));
	}

	private static Optional<BlockHitResult> pickBlock(Context ctx) {
		HitResult hit = SpellTargeting.pick(ctx.caster(), ctx.range());
		return hit instanceof BlockHitResult b && b.m_6662_() == HitResult.Type.BLOCK
			? Optional.of(b) : Optional.empty();
	}

	private static boolean ignite(Context ctx) {
		// A spell that lights nothing still leaves a spark and a sound.
		boolean lit = lightIt(ctx);
		if (!lit) {
			// The spark falls at the aimed point, or at most 6 blocks ahead on a miss.
			HitResult aimed = SpellTargeting.pick(ctx.caster(), ctx.range());
			Vec3 at = aimed.m_6662_() == HitResult.Type.MISS
				? ctx.caster().m_146892_().m_82549_(ctx.caster().m_20154_().m_82490_(Math.min(ctx.range(), 6.0)))
				: aimed.m_82450_();
			trail(ctx, at, ParticleTypes.f_175834_);
			flash(ctx, at, ParticleTypes.f_123756_);
			ctx.level().m_5594_(null, BlockPos.m_274446_(at), SoundEvents.f_11942_, SoundSource.PLAYERS, 0.5F, 1.4F);
		}
		return lit;
	}

	private static boolean lightIt(Context ctx) {
		Optional<BlockHitResult> picked = pickBlock(ctx);
		// Fails early when no block is aimed or block changes are off, before any protection event
		// is posted.
		if (picked.isEmpty() || !mayChangeBlocks(ctx)) {
			return false;
		}
		BlockHitResult hit = picked.get();
		BlockPos pos = hit.m_82425_();
		BlockState state = ctx.level().m_8055_(pos);
		if (!mayUse(ctx, hit)) {
			return false;
		}
		// Light an unlit campfire or candle.
		if (state.m_61138_(BlockStateProperties.f_61443_)
			&& !state.m_61143_(BlockStateProperties.f_61443_)
			&& (!state.m_61138_(BlockStateProperties.f_61362_)
				|| !state.m_61143_(BlockStateProperties.f_61362_))
			&& (state.m_60713_(Blocks.f_50683_) || state.m_60713_(Blocks.f_50684_)
				|| state.m_204336_(BlockTags.f_144265_) || state.m_204336_(BlockTags.f_144268_))) {
			// The lit property must exist and be false; a second property, when the block has it,
			// must also be false; and the block must be one of the two named blocks or belong to
			// one of the two tags.
			ctx.level().m_46597_(pos, state.m_61124_(BlockStateProperties.f_61443_, true));
			ctx.level().m_5594_(null, pos, SoundEvents.f_11942_, SoundSource.PLAYERS, 1.0F, 1.0F);
			return true;
		}
		if (state.m_60734_() instanceof TntBlock) {
			// TNT is removed and replaced by a primed entity at the block's centre with the caster
			// as its owner, then a game event is posted at that spot.
			ctx.level().m_7471_(pos, false);
			ctx.level().m_7967_(new net.minecraft.world.entity.item.PrimedTnt(ctx.level(),
				pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, ctx.caster()));
			ctx.level().m_142346_(ctx.caster(), net.minecraft.world.level.gameevent.GameEvent.f_157776_, pos);
			return true;
		}
		// Fire goes into the neighbouring block on the face that was hit, and only when the fire
		// block's own placement test and the place event both allow it.
		BlockPos firePos = pos.m_121945_(hit.m_82434_());
		if (BaseFireBlock.m_49255_(ctx.level(), firePos, hit.m_82434_())
			&& mayPlace(ctx, firePos)) {
			ctx.level().m_46597_(firePos, BaseFireBlock.m_49245_(ctx.level(), firePos));
			ctx.level().m_5594_(null, firePos, SoundEvents.f_11942_, SoundSource.PLAYERS, 1.0F, 1.0F);
			return true;
		}
		return false;
	}

	/**
	 * Use at range: an aimed item entity is pulled to the caster; a lever or
	 * button gets used.
	 */
	private static boolean remoteUse(Context ctx, FeatureSpec effect) {
		// This range comes from range_blocks alone, so metamagic range scaling does not extend it.
		double range = effect.number("range_blocks", 9.0);
		HitResult hit = SpellTargeting.pick(ctx.caster(), range);
		if (hit instanceof EntityHitResult e && e.m_82443_() instanceof ItemEntity item) {
			// The item moves to the caster's feet with its momentum zeroed.
			item.m_6034_(ctx.caster().m_20185_(), ctx.caster().m_20186_(), ctx.caster().m_20189_());
			// The item is moved to the caster's feet with its velocity zeroed; an item pull does
			// not depend on the griefing rule, while block use does.
			item.m_20256_(Vec3.f_82478_);
			item.m_32061_();
			return true;
		}
		if (hit instanceof BlockHitResult b && b.m_6662_() == HitResult.Type.BLOCK && mayChangeBlocks(ctx)) {
			BlockState state = ctx.level().m_8055_(b.m_82425_());
			if ((state.m_60734_() instanceof net.minecraft.world.level.block.LeverBlock
					|| state.m_60734_() instanceof net.minecraft.world.level.block.ButtonBlock)
					&& mayUse(ctx, b)) {
				// Runs the block's own use action, as though the caster clicked it with the main
				// hand.
				state.m_60664_(ctx.level(), ctx.caster(), net.minecraft.world.InteractionHand.MAIN_HAND, b);
				return true;
			}
		}
		return false;
	}

	private static boolean open(Context ctx, FeatureSpec effect) {
		// Locks first: a lock opens only if caster level + 20 reaches its DC.
		Optional<BlockHitResult> picked = pickBlock(ctx);
		// A lock is handled before the griefing and protection checks below, and its outcome is
		// returned directly.
		if (picked.isPresent()) {
			OptionalInt lock = Locks.closed(ctx.level(), picked.get().m_82425_(), ctx.level().m_213780_());
			if (lock.isPresent()) {
				return unlock(ctx, picked.get().m_82425_(), lock.getAsInt());
			}
		}
		if (picked.isEmpty() || !mayChangeBlocks(ctx) || !mayUse(ctx, picked.get())) {
			return false;
		}
		BlockPos pos = picked.get().m_82425_();
		BlockState state = ctx.level().m_8055_(pos);
		boolean openable = state.m_60734_() instanceof DoorBlock
			|| state.m_60734_() instanceof net.minecraft.world.level.block.TrapDoorBlock
			|| state.m_60734_() instanceof FenceGateBlock;
		// Only a closed door, trapdoor or fence gate that has the open property is opened;
		// anything else returns false.
		if (!openable || !state.m_61138_(BlockStateProperties.f_61446_)
			|| state.m_61143_(BlockStateProperties.f_61446_)) {
			return false;
		}
		setOpen(ctx.level(), pos, state, true);
		// The reclose time is seconds × 20 ticks from now: the default 10 seconds gives 200 ticks.
		RECLOSE.add(new Reclose(ctx.level(), pos,
			ctx.level().m_46467_() + Math.round(effect.number("seconds", 10.0) * 20.0)));
		return true;
	}

	/** Opens a lock if the caster is strong enough, telling them when they aren't. */
	private static boolean unlock(Context ctx, BlockPos pos, int dc) {
		// The caster reaches CL + 20: at CL 7 that is 27, so a DC 30 lock fails and the message
		// shows 10 and 7.
		if (ctx.casterLevel() + 20 < dc) {
			ctx.caster().m_5661_(Component.m_237110_("pathcraft.lock.knock_too_weak",
				dc - 20, ctx.casterLevel()), true);
			return false;
		}
		Locks.open(ctx.level(), pos);
		ctx.level().m_5594_(null, pos, SoundEvents.f_12012_, SoundSource.BLOCKS, 0.8F, 1.6F);
		ctx.level().m_8767_(ParticleTypes.f_123809_, pos.m_123341_() + 0.5,
			pos.m_123342_() + 1.0, pos.m_123343_() + 0.5, 12, 0.3, 0.3, 0.3, 0.2);
		return true;
	}

	private static void setOpen(ServerLevel level, BlockPos pos, BlockState state, boolean open) {
		level.m_7731_(pos, state.m_61124_(BlockStateProperties.f_61446_, open), 10);
		// Keep both halves of a door in step.
		if (state.m_60734_() instanceof DoorBlock) {
			// The other half is found from the half property: a lower half looks above, an upper
			// half below.
			BlockPos other = state.m_61143_(DoorBlock.f_52730_) == net.minecraft.world.level.block.state.properties.DoubleBlockHalf.LOWER
				? pos.m_7494_() : pos.m_7495_();
			BlockState otherState = level.m_8055_(other);
			// The partner is updated only when it is the same block, so a mismatched neighbour is
			// left alone.
			if (otherState.m_60713_(state.m_60734_())) {
				level.m_7731_(other, otherState.m_61124_(BlockStateProperties.f_61446_, open), 10);
			}
		}
		level.m_142346_(null, open ? net.minecraft.world.level.gameevent.GameEvent.f_157796_
			: net.minecraft.world.level.gameevent.GameEvent.f_157793_, pos);
		level.m_5594_(null, pos, open ? SoundEvents.f_12056_ : SoundEvents.f_12055_,
			SoundSource.BLOCKS, 1.0F, 1.0F);
	}

	/** Closes again any opened door or gate whose time has run out. */
	public static void tickScheduled(long gameTime) {
		// Returns at once when nothing is waiting, so idle ticks cost nothing.
		if (RECLOSE.isEmpty()) {
			return;
		}
		// Entries not yet due stay in the list; a due entry is always removed, whether or not its
		// block was still open.
		RECLOSE.removeIf(r -> {
			if (gameTime < r.atTick()) {
				return false;
			}
			BlockState state = r.level().m_8055_(r.pos());
			// Only close what is still open.
			if (state.m_61138_(BlockStateProperties.f_61446_)
				&& state.m_61143_(BlockStateProperties.f_61446_)) {
				// A door that has since been closed, or replaced by another block, is skipped.
				setOpen(r.level(), r.pos(), state, false);
			}
			return true;
		});
	}

	private static boolean repair(Context ctx, FeatureSpec effect) {
		// Mend the first damaged item held in either hand.
		net.minecraft.world.item.ItemStack stack = net.minecraft.world.item.ItemStack.f_41583_;
		// The main hand is tried before the off hand, matching damagedHeld.
		for (net.minecraft.world.InteractionHand hand : net.minecraft.world.InteractionHand.values()) {
			net.minecraft.world.item.ItemStack held = ctx.caster().m_21120_(hand);
			if (held.m_41768_()) { stack = held; break; }
		}
		if (stack.m_41619_()) {
			return false;
		}
		// An optional per-item cooldown, stamped on the item; off when cooldown_ticks is 0 or absent.
		long now = ctx.level().m_46467_();
		// The stamp holds the game time of the last mend: with a cooldown of 100, a stamp of 500
		// and now at 550, the gap of 50 is too short and the cast fails.
		long cooldown = effect.integer("cooldown_ticks", 0);
		if (cooldown > 0 && stack.m_41784_().m_128441_("PathCraftMendedAt")
			&& now - stack.m_41783_().m_128454_("PathCraftMendedAt") < cooldown) {
			return false;
		}
		// Either a fraction of the item's durability per level, capped at all of it,
		// or a fixed amount per level up to a maximum.
		int amount;
		// Fraction mode applies whenever the key is present: 250 max durability at 0.10 per CL and
		// CL 4 gives ceil(250 × 0.4) = 100, and by CL 10 the fraction is capped at all 250.
		if (effect.params().has("fraction_per_cl")) {
			amount = (int) Math.ceil(stack.m_41776_()
				* Math.min(1.0, effect.number("fraction_per_cl", 0.10) * ctx.casterLevel()) * ctx.asf());
		} else {
			// Fixed mode at the defaults: 2.5 × CL 5 = 12.5, rounded up to 13 and capped by
			// max_durability 20.
			amount = (int) Math.min(effect.number("max_durability", 20.0),
				Math.ceil(effect.number("durability_per_cl", 2.5) * ctx.casterLevel() * ctx.asf()));
		}
		// At least 1 point is always mended, and the damage value never goes below 0.
		stack.m_41721_(Math.max(0, stack.m_41773_() - Math.max(1, amount)));
		// The stamp is written only when a cooldown is set, so uncooled items carry no stamp.
		if (cooldown > 0) {
			stack.m_41784_().m_128356_("PathCraftMendedAt", now);
		}
		ctx.level().m_5594_(null, ctx.caster().m_20183_(), SoundEvents.f_11671_, SoundSource.PLAYERS, 0.3F, 1.4F);
		return true;
	}

	/**
	 * Private so the class cannot be instantiated.
	 */
	private SpellEffects() {
	}
}
