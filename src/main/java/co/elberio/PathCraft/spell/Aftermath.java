package co.elberio.PathCraft.spell;

import co.elberio.PathCraft.combat.SaveEvents;
import co.elberio.PathCraft.model.FeatureSpec;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The optional "also" aftermath of an effect: standard mob effects applied to
 * a surviving target, their duration read in seconds and resolved through
 * {@link SpellEffects#resolved}.
 */
public final class Aftermath {

    /** The "undead_multiplier" factor against undead targets; else 1. */
    public static double factor(FeatureSpec effect, LivingEntity target) {
        // Only undead targets get the multiplier, and it defaults to 1 when absent.
        return target.m_6336_() == MobType.f_21641_ ? effect.number("undead_multiplier", 1) : 1;
    }

    /**
     * Each "also" entry of the effect: apply the named mob effect to a
     * surviving target for {@code seconds + seconds_per_cl * cl} seconds
     * (capped by "max_seconds"), at the "amplifier" level.
     */
    static void apply(SpellEffects.Context ctx, FeatureSpec effect, LivingEntity target) {
        // Dead targets and effects without "also" get nothing.
        if (!effect.params().has("also") || !target.m_6084_()) return;
        for (JsonElement element : effect.params().getAsJsonArray("also")) {
            JsonObject spec = element.getAsJsonObject();
            // A missing id, one that fails to parse, or an unregistered id skips only that entry;
            // the others still apply.
            MobEffect mobEffect = mobEffect(spec.has("effect") ? spec.get("effect").getAsString() : "");
            if (mobEffect == null) continue;
            // For example seconds 2, seconds_per_cl 0.5 and caster level 6 give 5 seconds;
            // max_seconds 4 would cap it at 4. Without max_seconds the cap is effectively none.
            double seconds = Math.min(spec.has("max_seconds") ? spec.get("max_seconds").getAsDouble() : 1E09,
                    (spec.has("seconds") ? spec.get("seconds").getAsDouble() : 0)
                            + (spec.has("seconds_per_cl") ? spec.get("seconds_per_cl").getAsDouble() : 0) * ctx.casterLevel());
            // Seconds become ticks at 20 per second, scaled by asf, then cut by the target's save:
            // 5 s is 100 ticks before asf.
            int ticks = SpellEffects.resolved(ctx, target, seconds * 20 * ctx.asf(), false, 1);
            // A save that leaves no duration skips this entry.
            if (ticks <= 0) continue;
            SaveEvents.addUnsaved(target, new MobEffectInstance(mobEffect, ticks,
                    spec.has("amplifier") ? spec.get("amplifier").getAsInt() : 0,
                    false, true, true), ctx.caster());
        }
    }

    /** The simple particle type named under {@code key} in params, else the supplied default. */
    static ParticleOptions particle(FeatureSpec effect, String key, ParticleOptions fallback) {
        // A blank or invalid key, an unknown id, or a type needing extra data all fall back.
        ResourceLocation id = ResourceLocation.m_135820_(effect.string(key).orElse(""));
        var type = id == null ? null : ForgeRegistries.PARTICLE_TYPES.getValue(id);
        return type instanceof SimpleParticleType simple ? simple : fallback;
    }

    private static MobEffect mobEffect(String id) {
        ResourceLocation location = ResourceLocation.m_135820_(id);
        return location == null ? null : ForgeRegistries.MOB_EFFECTS.getValue(location);
    }

    /** The effect's "also" array, empty when absent. */
    static JsonArray alsoList(FeatureSpec effect) {
        // When "also" is absent, the new empty array is not stored in params.
        return effect.params().has("also") ? effect.params().getAsJsonArray("also") : new JsonArray();
    }

    /** The default rider particle. */
    static ParticleOptions flame() {
        return ParticleTypes.f_123744_;
    }

    private Aftermath() {}
}
