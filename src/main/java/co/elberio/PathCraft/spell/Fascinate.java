package co.elberio.PathCraft.spell;

import co.elberio.PathCraft.combat.SaveEvents;
import co.elberio.PathCraft.model.FeatureSpec;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/**
 * Fascinate holds up to 1 + CL/levels_per_extra nearby mobs that fail their save.
 * Each caster keeps their own set of held mobs and of mobs that got free.
 */
public final class Fascinate {
    /** caster -> the mobs they hold. */
    private static final Map<UUID, Set<UUID>> HELD = new HashMap<>();
    /** caster -> mobs that resisted or broke free; this caster skips them from then on. */
    private static final Map<UUID, Set<UUID>> FREE = new HashMap<>();

    static boolean apply(SpellEffects.Context ctx, FeatureSpec effect) {
        ServerPlayer bard = ctx.caster();
        var held = HELD.computeIfAbsent(bard.m_20148_(), k -> new HashSet<>());
        var free = FREE.computeIfAbsent(bard.m_20148_(), k -> new HashSet<>());
        // With caster level 7 and the default 3, 1 + 7/3 = 3 mobs can be held; Math.max keeps a
        // configured 0 from dividing by zero.
        int most = 1 + ctx.casterLevel() / Math.max(1, effect.integer("levels_per_extra", 3));

        List<LivingEntity> near = new ArrayList<>(
                SpellTargeting.harmableNear(bard, bard.m_20182_(), effect.number("radius_blocks", 16.0)));
        // Only Mobs can be held, and a mob this caster has freed is never targeted by them again.
        near.removeIf(e -> !(e instanceof Mob) || free.contains(e.m_20148_()));
        // The list is in ascending order of the caster's m_20280_, which decides which mobs claim
        // open slots first.
        near.sort(Comparator.comparingDouble(bard::m_20280_));
        // a held mob no longer in range frees its slot
        held.removeIf(id -> near.stream().noneMatch(e -> e.m_20148_().equals(id)));

        // The default of 3 seconds gives 60 ticks.
        int ticks = (int) Math.round(effect.number("seconds", 3) * 20);
        boolean any = false;
        for (LivingEntity victim : near) {
            if (!held.contains(victim.m_20148_())) {
                // When every slot is full, unheld mobs are skipped, but held mobs later in the
                // list are still refreshed.
                if (held.size() >= most) continue;
                // A result below 1 counts as resisted.
                if (SpellEffects.resolved(ctx, victim, ticks, false, 1.0) < 1) {
                    free.add(victim.m_20148_()); // resisted: never tried again by this caster
                    continue;
                }
                held.add(victim.m_20148_());
            }
            // refresh the hold's slowness and drop the mob's target and path
            SaveEvents.addUnsaved(victim,
                    new MobEffectInstance(MobEffects.f_19597_, ticks, 6, false, false, true), bard);
            if (victim instanceof Mob mob) { mob.m_6710_(null); mob.m_21573_().m_26573_(); }
            ctx.level().m_8767_(ParticleTypes.f_123758_,
                    victim.m_20185_(), victim.m_20186_() + victim.m_20206_() + 0.4, victim.m_20189_(),
                    1, 0.2, 0.1, 0.2, 0.5);
            // True only if at least one mob was held or refreshed this cast.
            any = true;
        }
        return any;
    }

    /** Releases the victim from every caster's hold and marks it free for them. */
    public static void broken(LivingEntity victim) {
        for (var entry : HELD.entrySet()) {
            // Slowness is removed and the mob marked free only for casters that actually held it.
            if (entry.getValue().remove(victim.m_20148_())) {
                FREE.computeIfAbsent(entry.getKey(), k -> new HashSet<>()).add(victim.m_20148_());
                victim.m_21195_(MobEffects.f_19597_);
            }
        }
    }

    /** Whether this bard holds the victim. */
    public static boolean holds(ServerPlayer bard, LivingEntity victim) {
        return HELD.getOrDefault(bard.m_20148_(), Set.of()).contains(victim.m_20148_());
    }

    public static void forget(ServerPlayer bard) {
        // Both sets are dropped, so mobs that got free from this caster can be tried again on a
        // later cast.
        HELD.remove(bard.m_20148_());
        FREE.remove(bard.m_20148_());
    }

    /**
     * Empties both maps for every caster at once.
     */
    public static void clear() { HELD.clear(); FREE.clear(); }

    private Fascinate() {}
}
