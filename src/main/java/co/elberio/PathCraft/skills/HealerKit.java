package co.elberio.PathCraft.skills;

import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.config.PathCraftConfig;
import co.elberio.PathCraft.item.Works;
import co.elberio.PathCraft.model.CompiledCharacter;
import co.elberio.PathCraft.party.Parties;
import co.elberio.PathCraft.rules.SkillChecks;
import co.elberio.PathCraft.spell.ItemCasting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * The healer's kit: heals an ally (or the user, with the right feature) and
 * tries to cure poison and wither, plus hunger and nausea with the matching
 * feature. Cures that need time are finished by a channelled job.
 */
public final class HealerKit {

    public enum Result { USED, UNTRAINED, NOT_AN_ALLY, NOT_ON_SELF, IN_COMBAT }

    /** Item cooldown after a use, unless the user has combat kits. */
    public static final int COOLDOWN_TICKS = 8 * 20;

    /** The skill the kit is checked against. */
    public static final String SKILL = "pathcraft:heal";

    /** Check DCs for curing poison and wither. */
    public static final int DC_POISON = 15;
    public static final int DC_WITHER = 20;

    /** Check DCs for curing hunger and nausea. */
    public static final int DC_HUNGER = 10, DC_NAUSEA = 10;

    /** How far the target may be from the healer while a cure is channelled. */
    private static final int CHANNEL_REACH = 5;

    private static boolean has(CompiledCharacter c, String effectId) {
        return c.featuresOfType(effectId).findAny().isPresent();
    }

    /** The player's Heal skill bonus. */
    public static double bonus(ServerPlayer player) {
        return CharacterService.compiled(player).skillBonus(SKILL);
    }

    /** What one use gives back: half the bonus, at least 1, on the configured scale. */
    public static float healing(double bonus) {
        // A bonus of 7 heals 3.5 × scale. Any bonus of 2 or less heals 1 × scale.
        return (float) (Math.max(1, bonus / 2) * PathCraftConfig.HEALING_SCALE.get());
    }

    private record Cure(MobEffect effect, int dc) {}

    /** The ailments this character may try to cure, with their DCs. */
    private static List<Cure> curable(CompiledCharacter c) {
        // The list is mutable so the feature-gated cures can be appended.
        List<Cure> list = new ArrayList<>(List.of(
                new Cure(MobEffects.f_19614_, DC_POISON),
                new Cure(MobEffects.f_19615_, DC_WITHER)));
        // Hunger and nausea only with the matching feature.
        if (has(c, "pathcraft:cure_hunger_nausea")) {
            list.add(new Cure(MobEffects.f_19612_, DC_HUNGER));
            list.add(new Cure(MobEffects.f_19604_, DC_NAUSEA));
        }
        return list;
    }

    /**
     * Apply the kit. A refused use says why and leaves the kit untouched; an
     * accepted one heals at once, rolls a check per curable ailment, damages the
     * kit and, unless the user has combat kits, puts it on cooldown.
     */
    public static Result use(ServerPlayer user, LivingEntity target, ItemStack kit) {
        CompiledCharacter c = CharacterService.compiled(user);

        // At least one rank is required; the bonus alone is not enough.
        if (c.skillRanks(SKILL) < 1) {
            user.m_5661_(Component.m_237115_("pathcraft.kit.untrained"), true);
            return Result.UNTRAINED;
        }

        // Self-use is decided by reference identity.
        boolean self = target == user;
        if (self && !has(c, "pathcraft:kit_on_self")) {
            user.m_5661_(Component.m_237115_("pathcraft.kit.not_on_self"), true);
            return Result.NOT_ON_SELF;
        }
        // The ally check applies only to others, since self-use was settled above.
        if (!self && !Parties.isAlly(user, target)) {
            user.m_5661_(Component.m_237115_("pathcraft.kit.not_an_ally"), true);
            return Result.NOT_AN_ALLY;
        }
        // Combat kits allow use while threatened and skip the cooldown.
        boolean anywhere = has(c, "pathcraft:combat_kits");
        // The threatened state also feeds every cure check below.
        boolean threatened = ItemCasting.threatened(user);
        if (threatened && !anywhere) {
            user.m_5661_(Component.m_237115_("pathcraft.kit.in_combat"), true);
            return Result.IN_COMBAT;
        }

        double bonus = c.skillBonus(SKILL);
        ServerLevel level = user.m_284548_();

        // Healing happens before any cure and whatever the checks give.
        target.m_5634_(healing(bonus));

        // Each ailment is checked on its own: cured now, deferred to a channel, or refused.
        List<net.minecraft.world.effect.MobEffect> wait = new ArrayList<>();
        double channel = 0;
        for (Cure cure : curable(c)) {
            // Only ailments the target currently has are rolled.
            if (!target.m_21023_(cure.effect())) continue;

            // The fortune may turn a take-20 cure into an immediate one. Materials are never at
            // stake here.
            SkillChecks.Result r = Fortune.check(user, bonus, cure.dc(), threatened, false);
            switch (r.outcome()) {
                case TAKE_10 -> target.m_21195_(cure.effect());
                // The longest channel among the deferred cures sets the channel length.
                case TAKE_20 -> { wait.add(cure.effect()); channel = Math.max(channel, r.channelSeconds()); }
                case TAKE_20_BLOCKED -> user.m_5661_(Component.m_237110_(
                        "pathcraft.kit.threatened", cure.effect().m_19482_()), true);
                case IMPOSSIBLE -> user.m_5661_(Component.m_237110_(
                        "pathcraft.kit.too_weak", cure.effect().m_19482_(), cure.dc() - 10, (int) Math.floor(bonus)), true);
            }
        }

        // Deferred cures finish if the target stays alive and close and the healer is not threatened.
        if (!wait.isEmpty()) {
            // At least one second. A channel of 3.5 s gives 70 ticks.
            long ticks = Math.max(20, Math.round(channel * 20));
            // The squared distance is compared with 5² = 25. The captured wait list is cured on
            // the same target when the job finishes.
            Works.begin(user, new Works.Job("pathcraft.kit.working", target.m_20183_(),
                    level.m_46467_() + ticks, ticks,
                    still -> target.m_6084_() && target.m_20280_(still) <= CHANNEL_REACH * CHANNEL_REACH
                            && !ItemCasting.threatened(still),
                    still -> wait.forEach(target::m_21195_)));
        }

        level.m_8767_(ParticleTypes.f_123750_, target.m_20185_(), target.m_20186_() + target.m_20206_() + 0.2,
                target.m_20189_(), 3, 0.3, 0.2, 0.3, 0);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_12642_, SoundSource.PLAYERS, 1, 1.2f);

        // Creative users' kits are not damaged.
        if (!user.m_150110_().f_35937_) {
            kit.m_41622_(1, user, p -> p.m_21190_(InteractionHand.MAIN_HAND));
        }
        // The cooldown is per item, so every kit of the same item shares it.
        if (!anywhere) user.m_36335_().m_41524_(kit.m_41720_(), COOLDOWN_TICKS);
        return Result.USED;
    }

    /**
     * Healing after a rest: the best Heal bonus among the rester and allied
     * players nearby in the same level who have party rest healing.
     *
     * @return health restored
     */
    public static float afterRest(ServerPlayer rester) {
        // The NEGATIVE_INFINITY sentinel tells "no qualifying healer" apart from a negative bonus.
        double best = Double.NEGATIVE_INFINITY;

        List<ServerPlayer> healers = new ArrayList<>(Parties.alliedPlayers(rester));
        // The rester is added after the allies, so they qualify by the same feature check.
        healers.add(rester);   // the rester may heal themselves
        for (ServerPlayer healer : healers) {
            // Healers must be in the same level and within 64 blocks, compared squared.
            if (healer.m_9236_() != rester.m_9236_() || healer.m_20280_(rester) > 64 * 64) continue;
            if (!has(CharacterService.compiled(healer), "pathcraft:party_rest_healing")) continue;
            best = Math.max(best, bonus(healer));
        }
        if (best == Double.NEGATIVE_INFINITY) return 0;

        // Unlike a kit use, the bonus is not halved: a bonus of 6 heals 6 × scale, and a minimum
        // of 1 applies.
        float amount = (float) (Math.max(1, best) * PathCraftConfig.HEALING_SCALE.get());
        float before = rester.m_21223_();
        rester.m_5634_(amount);
        // Returns the health actually gained, which is less near full health.
        return rester.m_21223_() - before;
    }

    private HealerKit() {}
}
