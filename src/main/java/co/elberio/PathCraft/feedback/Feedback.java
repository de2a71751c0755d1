/*
 * Keeps, per player, whether they want save results and hit breakdowns, and builds and sends those
 * messages. Settings arrive through set() and are dropped on logout; saves() and breakdown() read
 * them, and save() and hit() check them before building anything. The *Result and *Name helpers
 * build the translatable pieces a caller passes into save().
 */
package co.elberio.PathCraft.feedback;

import co.elberio.PathCraft.network.FeedbackSettingsPacket;
import co.elberio.PathCraft.rules.AttackResolver;
import co.elberio.PathCraft.rules.DamagePipeline;
import co.elberio.PathCraft.rules.FeedbackRules;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * What each player has asked to see, as a {@link FeedbackSettingsPacket}, and
 * checked before anything is sent to them.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class Feedback {

	/** Per player. Off until they ask. */
	private static final Map<UUID, FeedbackSettingsPacket> WANTED = new ConcurrentHashMap<>();

	/**
	 * Replaces any earlier settings for this player, keyed by the player's m_20148_() value.
	 */
	public static void set(ServerPlayer player, FeedbackSettingsPacket wanted) {
		WANTED.put(player.m_20148_(), wanted);
	}

	/**
	 * False for anything that is not a ServerPlayer, and for a player with no stored settings,
	 * since the default has both flags off.
	 */
	public static boolean saves(LivingEntity entity) {
		return entity instanceof ServerPlayer player
				&& WANTED.getOrDefault(player.m_20148_(), new FeedbackSettingsPacket(false, false)).saves();
	}

	/**
	 * Same lookup as saves(), reading the breakdown flag instead.
	 */
	public static boolean breakdown(LivingEntity entity) {
		return entity instanceof ServerPlayer player
				&& WANTED.getOrDefault(player.m_20148_(), new FeedbackSettingsPacket(false, false)).breakdown();
	}

	@SubscribeEvent
	public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
		// Dropping the entry means a returning player starts with both flags off until set() is
		// called again.
		WANTED.remove(event.getEntity().m_20148_());
	}

	private static Component saveName(String stat) {
		// One translation key per stat, with FeedbackRules.readable(stat) as the fallback text.
		return Component.m_264568_("pathcraft.feedback.save_name." + stat, FeedbackRules.readable(stat));
	}

	// -------------------------------------------------------------- resisted

	/**
	 * Shows the target, on the action bar, how a save went: bonus, DC, odds and
	 * result. Only when they asked to see saves.
	 */
	public static void save(LivingEntity target, Component what, String stat,
			double bonus, double dc, double p, Component result) {
		// Non-players fail saves(), which is why the cast below holds.
		if (!saves(target)) return;
		((ServerPlayer) target).m_5661_(Component.m_237110_(
				"pathcraft.feedback.save", new Object[]{what, saveName(stat),
				FeedbackRules.signed(bonus), FeedbackRules.trim(dc), FeedbackRules.percent(p), result}), true);
	}

	public static Component durationResult(int before, int after) {
		return Component.m_237110_("pathcraft.feedback.result.duration",
				new Object[]{FeedbackRules.change(before, after)});
	}

	public static Component levelResult(int before, int after) {
		// Unlike the other results, the level change goes in as the raw difference after - before,
		// so 3 then 1 shows -2, with no FeedbackRules.change.
		return Component.m_237110_("pathcraft.feedback.result.level", new Object[]{after - before});
	}

	public static Component damageResult(double before, double after) {
		return Component.m_237110_("pathcraft.feedback.result.damage",
				new Object[]{FeedbackRules.change(before, after)});
	}

	public static Component effectResult(double before, double after) {
		return Component.m_237110_("pathcraft.feedback.result.effect",
				new Object[]{FeedbackRules.change(before, after)});
	}

	/** A spell's name, falling back to a readable form of its id. */
	public static Component spellName(String spellId) {
		// Splits at the first colon: "pathcraft:magic_missile" gives namespace pathcraft, path
		// magic_missile and key pathcraft.spell.pathcraft.magic_missile; an id without a colon,
		// such as "shield", takes pathcraft as namespace and the whole id as path.
		String ns = spellId.contains(":") ? spellId.substring(0, spellId.indexOf(':')) : "pathcraft";
		String path = spellId.contains(":") ? spellId.substring(spellId.indexOf(':') + 1) : spellId;
		return Component.m_264568_("pathcraft.spell." + ns + "." + path, FeedbackRules.readable(path));
	}

	/** A hazard's name, by its message id. */
	public static Component hazardName(String messageId) {
		// The message id goes into the key as is and, made readable, is the fallback.
		return Component.m_264568_("pathcraft.feedback.hazard." + messageId, FeedbackRules.readable(messageId));
	}

	// -------------------------------------------------------------- calculations

	/**
	 * The whole hit, worked through step by step, sent to the attacker and the
	 * target when they asked to see it.
	 */
	public static void hit(LivingEntity attacker, LivingEntity target,
			AttackResolver.Attack attack, AttackResolver.Outcome outcome) {
		// breakdown() is false for non-players, which makes the ServerPlayer casts below hold.
		boolean toAttacker = breakdown(attacker);
		// When a player hits themselves only the attacker copy is sent, so they don't get the
		// lines twice.
		boolean toTarget = breakdown(target) && target != attacker;
		if (!toAttacker && !toTarget) return;

		DamagePipeline.Result steps = outcome.pipeline();
		// Names, outcome.p(), attack bonus and target AC, plus a crit note only when the
		// multiplier exceeds 1 (for example x2); otherwise an empty component fills that slot.
		Component head = Component.m_237110_("pathcraft.feedback.hit", new Object[]{
				attacker.m_5446_(), target.m_5446_(),
				FeedbackRules.trim(outcome.p()), FeedbackRules.signed(attack.attackBonus()),
				FeedbackRules.trim(attack.targetAc()),
				outcome.multiplier() > 1
						? Component.m_237110_("pathcraft.feedback.hit.crit",
								new Object[]{FeedbackRules.trim(outcome.multiplier())})
						: Component.m_237119_()}).m_130940_(ChatFormatting.GRAY);
		// The damage in pipeline order, base through crit, precision, contest and DR, ending with
		// the final damage, which is passed untrimmed.
		Component line = Component.m_237110_("pathcraft.feedback.hit.steps", new Object[]{
				FeedbackRules.trim(steps.base()), FeedbackRules.trim(steps.afterCrit()),
				FeedbackRules.trim(steps.afterPrecision()), FeedbackRules.trim(steps.afterContest()),
				FeedbackRules.trim(steps.afterDr()), steps.damage()}).m_130940_(ChatFormatting.DARK_GRAY);

		if (toAttacker) {
			((ServerPlayer) attacker).m_213846_(head);
			((ServerPlayer) attacker).m_213846_(line);
		}
		if (toTarget) {
			((ServerPlayer) target).m_213846_(head);
			((ServerPlayer) target).m_213846_(line);
		}
	}

	private Feedback() {}
}
