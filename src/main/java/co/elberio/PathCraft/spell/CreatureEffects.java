/*
 * Spell effect actions for living targets: buffs, heal or harm by energy type, timed afflictions,
 * dispelling and curing. Each action takes the shared SpellEffects.Context and a FeatureSpec whose
 * JSON params set targeting, durations and amounts, with a default for every missing key, and
 * returns whether it changed anything. The buff and cure actions choose subjects through
 * targets(). The heal action picks candidates by burst, self or touch, then decides for each one
 * whether it is restored or harmed. Effect ids in params are resolved through mobEffect(), and
 * unknown ids are skipped rather than failing the cast.
 */
package co.elberio.PathCraft.spell;

import co.elberio.PathCraft.character.BuffService;
import co.elberio.PathCraft.character.CharacterEvents;
import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.character.Immunities;
import co.elberio.PathCraft.combat.SaveEvents;
import co.elberio.PathCraft.config.PathCraftConfig;
import co.elberio.PathCraft.death.DeathsToll;
import co.elberio.PathCraft.model.ActiveBuff;
import co.elberio.PathCraft.model.FeatureSpec;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/** The creature-state effects: buffs, the heal/harm pair, afflictions, dispelling and cures. */
final class CreatureEffects {
    private CreatureEffects() {}

    /** The boons: buffs and status effects on the caster or allies. */
    static boolean buff(SpellEffects.Context ctx, FeatureSpec effect) {
        // longer_buff features stretch the duration of matching spells.
        double longer = ctx.character().featuresOfType("pathcraft:longer_buff")
                .filter(f -> ctx.spell().id().startsWith(f.string("spell_prefix").orElse("\0")))
                .mapToDouble(f -> f.number("multiplier", 1.0)).max().orElse(1.0);
        // Worked example: seconds 60, no per-level part, asf 1.0 and no longer_buff gives 60 * 20
        // = 1200 ticks, and a 1.5 multiplier gives 1800. Math.max(1.0, longer) stops a multiplier
        // below 1 from shortening the buff.
        long ticks = Math.round((effect.number("seconds", 0)
                + effect.number("seconds_per_cl", 0) * ctx.casterLevel()) * 20 * ctx.asf()
                * Math.max(1.0, longer));
        // With no seconds keys, or an asf of zero, the tick count rounds to 0 and the action fails
        // before any target is touched.
        if (ticks < 1) return false;
        boolean any = false;
        for (LivingEntity target : targets(ctx, effect)) {
            // Only players receive the spell buff. Non-players chosen by targets() still get
            // potion_effects below, because that loop calls targets() again and resolves the aim a
            // second time.
            if (!(target instanceof ServerPlayer boon)) continue;
            // "ends": buffs this one replaces.
            if (effect.params().has("ends")) {
                // Replaced buffs are ended before this spell's buff is granted, so an "ends" list
                // naming this spell's own id clears the old copy before the new one starts.
                effect.strings("ends").forEach(other -> BuffService.end(boon, other));
            }
            BuffService.grant(boon, ctx.spell().id(), ctx.casterLevel(), ticks);
            // "feeds": food and saturation granted with the buff.
            if (effect.params().has("feeds")) {
                JsonObject feeds = effect.params().getAsJsonObject("feeds");
                // Each missing "food" or "saturation" key contributes 0.
                boon.m_36324_().m_38707_(
                        feeds.has("food") ? feeds.get("food").getAsInt() : 0,
                        feeds.has("saturation") ? feeds.get("saturation").getAsFloat() : 0f);
            }
            ctx.level().m_8767_(particle(effect, ParticleTypes.f_123809_),
                    boon.m_20185_(), boon.m_20186_() + 1.0, boon.m_20189_(), 14, 0.4, 0.6, 0.4, 0.1);
            any = true;
        }
        // "potion_effects": vanilla status effects granted to the same targets.
        for (JsonElement element : effect.params().has("potion_effects")
                ? effect.params().getAsJsonArray("potion_effects") : new JsonArray()) {
            JsonObject e = element.getAsJsonObject();
            MobEffect mob = mobEffect(e.has("effect") ? e.get("effect").getAsString() : "");
            if (mob == null) continue;
            for (LivingEntity target : targets(ctx, effect)) {
                target.m_147207_(new MobEffectInstance(mob, (int) ticks,
                        e.has("amplifier") ? e.get("amplifier").getAsInt() : 0,
                        false, true, true), ctx.caster());
            }
        }
        // The result reflects only the player buff loop. Potion effects applied to non-players
        // alone still return false.
        return any;
    }

    /** The heal action: positive energy heals the living and harms undead, negative energy the
     *  reverse, unless a feature lets a player be healed by negative energy. */
    static boolean heal(SpellEffects.Context ctx, FeatureSpec effect) {
        // Any energy value other than "negative", including a misspelt one, counts as positive.
        boolean positive = !effect.string("energy").orElse("positive").equals("negative");
        // Worked example: with bonus_per_cl 1 at caster level 7 and max_bonus 5, the bonus is
        // min(5, 7) = 5. Because max_bonus defaults to 0, a per-level bonus without a cap adds
        // nothing.
        double average = SpellEffects.averageDamage(effect, ctx.casterLevel())
                + Math.min(effect.number("max_bonus", 0), effect.number("bonus_per_cl", 0) * ctx.casterLevel());
        boolean burst = effect.number("radius_blocks", 0) > 0;
        List<LivingEntity> candidates = new ArrayList<>();
        if (burst) {
            // A burst reaches the caster and every creature in the radius; each reads it on its own.
            candidates.add(ctx.caster());
            SpellTargeting.creaturesNear(ctx.caster(), ctx.caster().m_20182_(),
                            effect.number("radius_blocks", 0))
                    .stream().filter(e -> e != ctx.caster()).forEach(candidates::add);
        } else if (effect.flag("self_only", false)) {
            candidates.add(ctx.caster());
        } else {
            // A held charge's target, else the creature aimed at within touch range.
            Optional<LivingEntity> touched = HeldCharges.deliveringTo().or(() ->
                    SpellTargeting.aimed(ctx.caster(),
                            SpellTargeting.rangeBlocks("touch", ctx.casterLevel()), e -> e.m_6084_()));
            // Nothing touched: positive energy falls back to the caster. Negative energy without
            // hold_charge leaves the list empty, so the action returns false.
            if (touched.isPresent()) candidates.add(touched.get());
            else if (positive) candidates.add(ctx.caster());
            else if (effect.flag("hold_charge", false)) {
                // Nothing touched: keep the charge in hand for a while.
                return HeldCharges.hold(ctx, effect.number("hold_seconds", 10));
            }
        }
        boolean acted = false;
        for (LivingEntity target : candidates) {
            boolean undeadTarget = target.m_6336_() == MobType.f_21641_;
            boolean mercy = !positive && target instanceof ServerPlayer merciful
                    && CharacterService.compiled(merciful)
                    .featuresOfType("pathcraft:negative_energy_heals").findAny().isPresent();
            // Positive energy restores the living and negative energy restores undead. The
            // opposite pairings harm, unless mercy turns negative energy on a qualifying player
            // into restoring.
            boolean restoring = positive != undeadTarget || mercy;
            if (restoring) {
                // A burst restores only the caster and allies. A single target is restored if it
                // is the caster, an ally, or undead. A living non-ally touched with positive
                // energy is skipped here and, because of the continue, is not harmed either.
                if (burst ? !SpellEffects.isAlly(ctx.caster(), target) && target != ctx.caster()
                        : target != ctx.caster() && !SpellEffects.isAlly(ctx.caster(), target) && !undeadTarget) {
                    continue;
                }
                // healing_bonus features on the caster raise the amount healed.
                double factor = 1.0 + ctx.character().featuresOfType("pathcraft:healing_bonus")
                        .mapToDouble(f -> f.number("percent", 0)).sum();
                // Worked example: average 10 with one healing_bonus of percent 0.5 gives factor
                // 1.5, and with HEALING_SCALE 1 and asf 1 that is 15.
                target.m_5634_((float) (average * factor
                        * PathCraftConfig.HEALING_SCALE.get() * ctx.asf()));
                if (effect.flag("mercies", false)) mercies(ctx, target);
                // "cure_harmful": also removes every harmful status effect.
                if (effect.flag("cure_harmful", false)) {
                    // The active effects are copied before removal so that removing entries does
                    // not disturb the iteration.
                    for (MobEffectInstance active : new ArrayList<>(target.m_21220_())) {
                        if (active.m_19544_().m_19483_() == MobEffectCategory.HARMFUL) {
                            target.m_21195_(active.m_19544_());
                        }
                    }
                }
                ctx.level().m_8767_(ParticleTypes.f_123750_, target.m_20185_(),
                        target.m_20186_() + target.m_20206_() + 0.2, target.m_20189_(), 3, 0.3, 0.2, 0.3, 0.0);
                acted = true;
                // Restored targets stop here and never reach the harm branch.
                continue;
            }
            // The harm branch skips the caster, anyone mayHarm rejects, and players with
            // negative_immunity when the energy is negative. The && groups bind tighter than the
            // ||, so immunity applies only to negative energy.
            if (target == ctx.caster() || !SpellTargeting.mayHarm(ctx.caster(), target)
                    || !positive && target instanceof ServerPlayer warded
                    && CharacterService.compiled(warded)
                    .featuresOfType("pathcraft:negative_immunity").findAny().isPresent()) {
                continue;
            }
            // Channelled positive energy against undead gains the caster's channel_undead_bonus.
            double channelFactor = positive && undeadTarget
                    && ctx.spell().id().startsWith("pathcraft:channel_")
                    ? 1.0 + ctx.character().featuresOfType("pathcraft:channel_undead_bonus")
                    .mapToDouble(f -> f.number("percent", 0)).sum()
                    : 1.0;
            // Worked example: average 10 and one channel_undead_bonus of percent 0.5 sends 15 into
            // damageTo, but only for positive energy on undead from spells whose id starts with
            // pathcraft:channel_.
            SpellEffects.harm(ctx, target, SpellEffects.damageTo(ctx, target,
                    average * channelFactor, false));
            ctx.level().m_8767_(positive ? ParticleTypes.f_123810_ : ParticleTypes.f_123762_,
                    target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(), 8, 0.3, 0.4, 0.3, 0.02);
            acted = true;
        }
        // True if at least one candidate was restored or harmed.
        return acted;
    }

    /** The caster's mercy features: healing also removes the listed status effects. */
    private static void mercies(SpellEffects.Context ctx, LivingEntity target) {
        // distinct() removes an effect listed by several mercy features only once. Ids that
        // resolve to null are ignored.
        ctx.character().featuresOfType("pathcraft:mercy")
                .flatMap(f -> f.strings("effects").stream())
                .distinct()
                .forEach(id -> {
                    MobEffect effect = ForgeRegistries.MOB_EFFECTS
                            .getValue(new ResourceLocation(id));
                    if (effect != null) {
                        target.m_21195_(effect);
                    }
                });
    }

    /** The affliction action: status effects across a radius or on an aimed creature, limited by
     *  max_cr and immunities and resolved per victim. */
    static boolean afflict(SpellEffects.Context ctx, FeatureSpec effect) {
        double radius = effect.number("radius_blocks", 0);
        List<LivingEntity> victims = new ArrayList<>();
        if (radius > 0) {
            HitResult hit = SpellTargeting.pick(ctx.caster(), ctx.range());
            // An entity hit is centred at its mid-height. Otherwise the centre is the picked hit
            // location.
            Vec3 centre = hit instanceof EntityHitResult e
                    ? e.m_82443_().m_20182_().m_82520_(0, e.m_82443_().m_20206_() / 2, 0)
                    : hit.m_82450_();
            victims.addAll(SpellTargeting.harmableNear(ctx.caster(), centre, radius));
            ctx.level().m_8767_(ParticleTypes.f_123809_, centre.f_82479_, centre.f_82480_ + 0.5, centre.f_82481_,
                    40, radius / 2, 0.6, radius / 2, 0.2);
        } else {
            SpellTargeting.aimed(ctx.caster(), ctx.range(), t -> SpellTargeting.mayHarm(ctx.caster(), t))
                    .ifPresent(victims::add);
        }
        if (effect.params().has("max_cr")) {
            // The 100 default only applies when the key exists but has no usable number. Creatures
            // without a challenge rating count as 0 and are always kept.
            double cap = effect.number("max_cr", 100);
            victims.removeIf(v -> SpellEffects.challengeRating(v).orElse(0.0) > cap);
        }
        // Players immune to this spell id are dropped before any resolution, so they are neither
        // rolled against nor affected.
        victims.removeIf(v -> v instanceof ServerPlayer p && Immunities.to(p, ctx.spell().id()));
        // Worked example: seconds 6 plus 1 per level at caster level 10 is 16, capped by
        // max_seconds 12 to 12 seconds, which is 240 ticks at asf 1 before resolution.
        double seconds = Math.min(effect.number("max_seconds", 1e9),
                effect.number("seconds", 0) + effect.number("seconds_per_cl", 0) * ctx.casterLevel());
        for (LivingEntity victim : victims) {
            int ticks = SpellEffects.resolved(ctx, victim, seconds * 20 * ctx.asf(),
                    effect.flag("touch_attack", false), 1.0);
            // A result below one tick means the victim escaped, and the effects and undead extras
            // are both skipped for it.
            if (ticks < 1) continue;
            for (JsonElement element : effect.params().getAsJsonArray("effects")) {
                JsonObject e = element.getAsJsonObject();
                MobEffect mobEffect = mobEffect(e.get("effect").getAsString());
                if (mobEffect == null) continue;
                SaveEvents.addUnsaved(victim, new MobEffectInstance(mobEffect, ticks,
                        e.has("amplifier") ? e.get("amplifier").getAsInt() : 0, false, true, true),
                        ctx.caster());
            }
            // Undead additionally receive "undead_effects" for a fixed "undead_seconds".
            if (victim.m_6336_() == MobType.f_21641_ && effect.params().has("undead_effects")) {
                // The undead extras use this fixed duration (3 seconds by default, 60 ticks), not
                // the resolved ticks. They still only reach undead who failed to escape above.
                int stun = (int) Math.round(effect.number("undead_seconds", 3) * 20);
                for (JsonElement element : effect.params().getAsJsonArray("undead_effects")) {
                    JsonObject e = element.getAsJsonObject();
                    MobEffect mobEffect = mobEffect(e.get("effect").getAsString());
                    if (mobEffect == null) continue;
                    SaveEvents.addUnsaved(victim, new MobEffectInstance(mobEffect, stun,
                            e.has("amplifier") ? e.get("amplifier").getAsInt() : 0, false, true, true),
                            ctx.caster());
                }
            }
        }
        // The miss feedback appears only for an aimed affliction that found no one. An empty burst
        // already showed its own particles at the centre.
        if (victims.isEmpty() && radius <= 0) SpellEffects.shineOut(ctx, ParticleTypes.f_123809_);
        return !victims.isEmpty();
    }

    /** The dispel action: strips beneficial effects — player buffs through the buff service,
     *  vanilla ones on other creatures directly. */
    static boolean dispel(SpellEffects.Context ctx, FeatureSpec effect) {
        // With nothing aimed at, the target is the caster, so the caster's own buffs or effects
        // are stripped.
        LivingEntity target = SpellTargeting.aimed(ctx.caster(),
                ctx.range(), e -> e.m_6084_()).orElse(ctx.caster());
        // "count" (default 1): each round ends a player's latest buff, or every beneficial
        // effect on another creature.
        boolean ended = false;
        // Worked example: count 3 against a player ends up to three buffs, one per round, taking
        // each time the one that runs longest. Counts of zero or below still run one round.
        for (int i = 0; i < Math.max(1, effect.integer("count", 1)); i++) {
            boolean one = false;
            if (target instanceof ServerPlayer player) {
                // The buff with the greatest until value among those still active is the one ended
                // in this round.
                Optional<ActiveBuff> latest = CharacterEvents.of(player).buffs().stream()
                        .filter(buff -> buff.activeAt(player.m_9236_().m_46467_()))
                        .max(Comparator.comparingLong(ActiveBuff::until));
                if (latest.isPresent()) one = BuffService.end(player, latest.get().spell());
            } else {
                // For non-players, the first round strips every beneficial effect, so a second
                // round finds none and the loop stops.
                for (MobEffectInstance active : new ArrayList<>(target.m_21220_())) {
                    if (active.m_19544_().m_19483_() == MobEffectCategory.BENEFICIAL) {
                        one |= target.m_21195_(active.m_19544_());
                    }
                }
            }
            ended |= one;
            if (!one) break; // nothing left to strip
        }
        if (ended) {
            ctx.level().m_8767_(ParticleTypes.f_123809_, target.m_20185_(), target.m_20186_() + 1.0,
                    target.m_20189_(), 20, 0.4, 0.6, 0.4, 0.3);
        }
        return ended;
    }

    /**
     * Uses the same target choice and beneficial-effect test as dispel without changing anything,
     * so it tells in advance whether a dispel would have something to strip.
     */
    static boolean dispellable(ServerPlayer caster, double range) {
        LivingEntity target = SpellTargeting.aimed(caster, range, e -> e.m_6084_()).orElse(caster);
        if (target instanceof ServerPlayer player) {
            return CharacterEvents.of(player).buffs().stream()
                    .anyMatch(buff -> buff.activeAt(player.m_9236_().m_46467_()));
        }
        return target.m_21220_().stream()
                .anyMatch(active -> active.m_19544_().m_19483_() == MobEffectCategory.BENEFICIAL);
    }

    /** The cure action: strips named effects — and, with "all_harmful", every harmful one. */
    static boolean cure(SpellEffects.Context ctx, FeatureSpec effect) {
        // Effect ids are resolved once before the target loop, and unknown ones are dropped.
        List<MobEffect> named = new ArrayList<>();
        for (String id : effect.strings("effects")) {
            MobEffect mobEffect = mobEffect(id);
            if (mobEffect != null) named.add(mobEffect);
        }
        boolean allHarmful = effect.flag("all_harmful", false);
        boolean cured = false;
        for (LivingEntity target : targets(ctx, effect)) {
            for (MobEffect mobEffect : named) cured |= target.m_21195_(mobEffect);
            if (allHarmful) {
                for (MobEffectInstance active : new ArrayList<>(target.m_21220_())) {
                    if (active.m_19544_().m_19483_() == MobEffectCategory.HARMFUL) {
                        cured |= target.m_21195_(active.m_19544_());
                    }
                }
            }
            // "deaths_toll": clears one death's toll entry, or all of them.
            String toll = effect.string("deaths_toll").orElse("");
            // The toll applies only to player targets with a non-empty value. "all" clears every
            // entry, and any other non-empty value removes one.
            if (target instanceof ServerPlayer player && !toll.isEmpty()) {
                cured |= toll.equals("all")
                        ? DeathsToll.clear(player)
                        : DeathsToll.removeOne(player);
            }
            // cured is shared across all targets, so once one target is cured, every later target
            // also gets the particles.
            if (cured) {
                ctx.level().m_8767_(ParticleTypes.f_123748_, target.m_20185_(), target.m_20186_() + 1.0,
                        target.m_20189_(), 10, 0.3, 0.5, 0.3, 0.0);
            }
        }
        return cured;
    }

    /** Subjects: the caster alone, the caster and allies in a radius, or the touched creature. */
    static List<LivingEntity> targets(SpellEffects.Context ctx, FeatureSpec effect) {
        List<LivingEntity> list = new ArrayList<>();
        double radius = effect.number("radius_blocks", 0);
        // self_only is checked first, so a radius set alongside it has no effect.
        if (effect.flag("self_only", false)) {
            // Self-only ignores any radius.
            list.add(ctx.caster());
        } else if (radius > 0) {
            list.add(ctx.caster());
            // The radius query adds only allies other than the caster. The caster was added once
            // just above.
            list.addAll(ctx.level().m_6443_(LivingEntity.class, ctx.caster().m_20191_().m_82400_(radius),
                    e -> e != ctx.caster() && SpellEffects.isAlly(ctx.caster(), e)));
        } else {
            // Touch range is derived from the caster level, not from ctx.range().
            LivingEntity touched = SpellTargeting.aimed(ctx.caster(),
                    SpellTargeting.rangeBlocks("touch", ctx.casterLevel()), e -> e.m_6084_())
                    .orElse(ctx.caster());
            // Falls back to the caster when nothing is aimed at within touch range.
            list.add(touched);
        }
        return list;
    }

    /** Resolve a MobEffect by resource id; null for malformed or unknown ids. */
    private static MobEffect mobEffect(String id) {
        ResourceLocation location = ResourceLocation.m_135820_(id);
        // A null location gives null, so callers must skip null results, as each caller here does.
        return location == null ? null : ForgeRegistries.MOB_EFFECTS.getValue(location);
    }

    private static ParticleOptions particle(FeatureSpec effect, ParticleOptions fallback) {
        // Always the fallback particle.
        return fallback;
    }

}
