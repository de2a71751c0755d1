package co.elberio.PathCraft.skills;

import co.elberio.PathCraft.model.FeatureSpec;
import co.elberio.PathCraft.rules.SkillChecks;
import co.elberio.PathCraft.spell.SpellEffects;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

/**
 * The Fortune Teller: grants Luck and arms the caster's next skill check that
 * would need time.
 *
 * <p>The armed window is a game-time stamp in the player's persistent data, and
 * {@link #check} consumes it.
 */
public final class Fortune {

    /** Absolute game time until which the fortune stays armed. */
    private static final String UNTIL = "pathcraft_fortune_until";

    /** Arms the fortune and grants Luck; always succeeds. */
    public static boolean apply(SpellEffects.Context ctx, FeatureSpec effect) {
        ServerPlayer player = ctx.caster();

        // The stamp is absolute game time. armed_seconds 600 arms the fortune for 12000 ticks from
        // now.
        player.getPersistentData().m_128356_(UNTIL,
                player.m_9236_().m_46467_() + Math.round(effect.number("armed_seconds", 600) * 20));

        // luck 1 gives amplifier 0, i.e. level I. Values of 0 or below are clamped to amplifier 0.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19621_,
                (int) Math.round(effect.number("luck_seconds", 60) * 20), Math.max(0, effect.integer("luck", 1) - 1)));

        if (player.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123748_, player.m_20185_(), player.m_20186_() + 1, player.m_20189_(), 14, 0.4, 0.6, 0.4, 0.0);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 0.8f, 1.3f);
        }
        return true;
    }

    /** Whether a fortune is waiting for the next check. */
    public static boolean armed(ServerPlayer player) {
        // An unset stamp reads as 0, which never lies ahead of the game time.
        return player.getPersistentData().m_128454_(UNTIL) > player.m_9236_().m_46467_();
    }

    /**
     * {@link SkillChecks#check} with the fortune applied: a check that would have to
     * be taken as a 20 (blocked or not) succeeds at once instead, using up the
     * armed fortune.
     */
    public static SkillChecks.Result check(ServerPlayer player, double bonus, int dc,
                                           boolean threatened, boolean materialsAtStake) {
        SkillChecks.Result result = SkillChecks.check(bonus, dc, threatened, materialsAtStake);
        // Only checks that would take time are affected. Take-10 and impossible results pass
        // through unchanged.
        if (result.outcome() != SkillChecks.Outcome.TAKE_20
                && result.outcome() != SkillChecks.Outcome.TAKE_20_BLOCKED) return result;
        if (!armed(player)) return result;

        // The stamp is removed before returning, so one fortune covers exactly one check.
        player.getPersistentData().m_128473_(UNTIL);
        // A blocked take-20 is also turned into an immediate success with no channel time.
        return new SkillChecks.Result(SkillChecks.Outcome.TAKE_10, 0);
    }

    private Fortune() {}
}
