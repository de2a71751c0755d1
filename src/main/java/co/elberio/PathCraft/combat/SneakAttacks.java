package co.elberio.PathCraft.combat;

import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.config.PathCraftConfig;
import co.elberio.PathCraft.model.CompiledCharacter;
import co.elberio.PathCraft.rules.SneakAttackRules;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.player.Player;

/**
 * The attacker's side of sneak attacks: whether a target is caught off guard,
 * the precision damage earned, the feature riders, and the feedback shown to
 * the attacker. Dice math lives in {@link SneakAttackRules}.
 */
public final class SneakAttacks {

    // Average precision damage for this hit: none without dice, or unless the
    // target is caught off guard or flanked.
    public static double precision(LivingEntity attacker, LivingEntity target,
            boolean ranged, boolean near, int dice, boolean flanked) {
        // Zero or negative dice mean no precision damage, before any off-guard check is made.
        if (dice <= 0) return 0;
        // Flanking alone qualifies, even when the target is not caught off guard.
        if (!(caughtOffGuard(attacker, target) || flanked)) return 0;
        // The result is the average of the dice, not a roll.
        return SneakAttackRules.applies(dice, ranged, near, true, false, false)
                ? SneakAttackRules.average(dice) : 0;
    }

    /**
     * Whether {@code target} is caught off guard by {@code attacker}; only
     * player attackers qualify.
     */
    public static boolean caughtOffGuard(LivingEntity attacker, LivingEntity target) {
        // Non-player attackers never catch anyone off guard.
        if (!(attacker instanceof Player)) return false;
        if (target instanceof Mob mob) {
            // A mob not targeting the attacker, or a blinded one, is off guard.
            return mob.m_5448_() != attacker
                    || mob.m_21023_(MobEffects.f_19610_);
        }
        // A player victim is off guard when blinded or struck from behind,
        // unless they have uncanny dodge.
        if (target instanceof Player victim && victim != attacker) {
            return !uncannyDodge(victim)
                    && (victim.m_21023_(MobEffects.f_19610_)
                    || behind(attacker, victim));
        }
        return false;
    }

    /** Whether {@code player} has the uncanny dodge feature. */
    public static boolean uncannyDodge(Player player) {
        return player instanceof ServerPlayer server
                && CharacterService.compiled(server)
                .featuresOfType("pathcraft:uncanny_dodge").findAny().isPresent();
    }

    /**
     * Whether the attacker stands in the target's rear arc, judged in the
     * horizontal plane.
     */
    public static boolean behind(LivingEntity attacker, LivingEntity target) {
        double dx = attacker.m_20185_() - target.m_20185_();
        double dz = attacker.m_20189_() - target.m_20189_();
        double length = Math.sqrt(dx * dx + dz * dz);
        if (length < 1.0E-6) return false; // same spot, no direction
        double yaw = Math.toRadians(target.m_146908_());
        // The facing is built from yaw: yaw 0 faces +z, and yaw 90 faces -x.
        double lookX = -Math.sin(yaw);
        double lookZ = Math.cos(yaw);
        // For example, with the target at yaw 0 and the attacker 3 blocks toward -z, the value is
        // -1, so the attacker is behind. An attacker straight to the side gives 0.
        return (dx * lookX + dz * lookZ) / length < -0.5; // more than 120 degrees off the facing
    }

    /**
     * Applies the attacker's sneak attack riders: bleeding (not against undead)
     * and crippling strike, both skipped when the target is immune to precision
     * damage.
     */
    public static void riders(LivingEntity attacker, LivingEntity target,
            int dice, boolean precisionImmune) {
        // Riders apply only to player attackers, and only against targets in a server level.
        if (!(attacker instanceof ServerPlayer player)
                || !(target.m_9236_() instanceof ServerLevel level)) return;
        CompiledCharacter c = CharacterService.compiled(player);
        // Only the first feature of each kind is used, so duplicate features do not stack.
        c.featuresOfType("pathcraft:bleeding_attack").findFirst().ifPresent(f -> {
            if (precisionImmune || target.m_6336_() == MobType.f_21641_) return;
            int damage = Bleeding.damageFor(dice, f.number("damage_per_die", 1),
                    PathCraftConfig.DAMAGE_SCALE.get());
            // Seconds are converted to ticks at 20 per second. The defaults give a 120-tick
            // interval and a 480-tick duration.
            Bleeding.start(level, attacker, target, damage,
                    Math.round(f.number("interval_seconds", 6.0) * 20.0),
                    Math.round(f.number("seconds", 24.0) * 20.0));
        });
        c.featuresOfType("pathcraft:crippling_strike").findFirst().ifPresent(f -> {
            if (precisionImmune) return;
            // The default 12 seconds becomes 240 ticks, applied at amplifier 1.
            SaveEvents.addUnsaved(target, new MobEffectInstance(
                    MobEffects.f_19613_,
                    (int) Math.round(f.number("seconds", 12) * 20),
                    f.integer("amplifier", 1)), attacker);
        });
    }

    /**
     * This is feedback only: a bold red message to the attacker, layered particles and sounds at
     * the target, and a brief hidden effect.
     */
    public static void announce(LivingEntity attacker, LivingEntity target) {
        if (!(attacker instanceof ServerPlayer player)
                || !(target.m_9236_() instanceof ServerLevel level)) return;
        player.m_5661_(
                Component.m_237115_("pathcraft.combat.sneak_attack")
                        .m_130944_(ChatFormatting.RED, ChatFormatting.BOLD), true);
        // Layered particle burst at the target's middle.
        double x = target.m_20185_();
        double y = target.m_20186_() + target.m_20206_() / 2.0;
        double z = target.m_20189_();
        level.m_8767_(ParticleTypes.f_123797_, x, y, z, 26, 0.35, 0.35, 0.35, 0.3);
        level.m_8767_(ParticleTypes.f_123808_, x, y, z, 14, 0.35, 0.35, 0.35, 0.2);
        level.m_8767_(ParticleTypes.f_123798_, x, y + 0.3, z, 8, 0.25, 0.25, 0.25, 0.1);
        // Two layered hit sounds.
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_12313_,
                SoundSource.PLAYERS, 1.2F, 0.8F);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_12314_,
                SoundSource.PLAYERS, 1.0F, 0.7F);
        // A brief, hidden effect on the struck target.
        target.m_147207_(new MobEffectInstance(MobEffects.f_19619_, 14, 0, false, false, false), attacker);
    }

    /**
     * Lighter feedback when the target is only off guard: a yellow message and 6 particles.
     */
    public static void noteOffGuard(LivingEntity attacker, LivingEntity target) {
        if (!(attacker instanceof ServerPlayer player)
                || !(target.m_9236_() instanceof ServerLevel level)) return;
        player.m_5661_(
                Component.m_237115_("pathcraft.combat.off_guard")
                        .m_130940_(ChatFormatting.YELLOW), true);
        level.m_8767_(ParticleTypes.f_123797_,
                target.m_20185_(), target.m_20186_() + target.m_20206_() / 2.0, target.m_20189_(),
                6, 0.25, 0.25, 0.25, 0.1);
    }

    /**
     * Shows the flanking to-hit bonus. A precise strike uses its own message key and doubles the
     * particles to 12.
     */
    public static void noteFlanking(LivingEntity attacker, LivingEntity target,
            int toHit, boolean preciseStrike) {
        if (!(attacker instanceof ServerPlayer player)
                || !(target.m_9236_() instanceof ServerLevel level)) return;
        Component line = preciseStrike
                ? Component.m_237110_("pathcraft.combat.flanking_strike", toHit)
                : Component.m_237110_("pathcraft.combat.flanking", toHit);
        player.m_5661_(line.m_6881_().m_130940_(ChatFormatting.AQUA), true);
        level.m_8767_(ParticleTypes.f_123797_,
                target.m_20185_(), target.m_20186_() + target.m_20206_() / 2.0, target.m_20189_(),
                preciseStrike ? 12 : 6, 0.25, 0.25, 0.25, 0.1);
    }

    private SneakAttacks() {}
}
