/*
 * Spawns a temporary decoy in front of the caster and pulls nearby mobs' attention onto it through
 * Aggro.taunt until the same tick the Scheduler is set to remove it. The decoy carries its expiry
 * tick in persistent data, which is also the marker that is checks, and the join-event handler
 * uses that marker to drop a decoy that reappears from saved data.
 */
package co.elberio.PathCraft.spell;

import co.elberio.PathCraft.aggro.Aggro;
import co.elberio.PathCraft.model.FeatureSpec;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Decoys: an invulnerable armor stand placed ahead of the caster that nearby
 * mobs are taunted onto. It is removed when its time runs out, and discarded
 * if it is ever loaded back from disk.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class Decoys {

    /**
     * Persistent-data key: its presence marks an entity as a decoy, and its value is the tick at
     * which that decoy expires.
     */
    private static final String KEY = "pathcraft_decoy";

    /**
     * Place the decoy ahead of the caster, taunt affectable mobs within
     * {@code radius_blocks} onto it, and schedule its removal.
     */
    static boolean apply(SpellEffects.Context ctx, FeatureSpec effect) {
        ServerPlayer caster = ctx.caster();
        ServerLevel level = ctx.level();
        // Example: the default 6 seconds plus 0.5 per CL at CL 4 gives 8 seconds, which becomes
        // 160 ticks.
        double seconds = effect.number("seconds", 6.0)
                + effect.number("seconds_per_cl", 0.0) * ctx.casterLevel();
        long ticks = Math.round(seconds * 20.0);
        var look = caster.m_20154_();
        var flat = new Vec3(look.f_82479_, 0.0, look.f_82481_);
        // When the horizontal part of the look vector is near zero, the offset is zero and the
        // decoy stands at the caster; otherwise it is normalised and scaled to distance, which
        // defaults to 3.
        var ahead = flat.m_82556_() < 1e-6 ? Vec3.f_82478_
                : flat.m_82541_().m_82490_(effect.number("distance", 3.0));
        var at = caster.m_20182_().m_82549_(ahead);
        var decoy = new ArmorStand(EntityType.f_20529_, level);
        decoy.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, caster.m_146908_(), 0.0F);
        decoy.m_31675_(true);
        decoy.m_31678_(true);
        decoy.m_20331_(true);
        // The expiry is written before the entity is added, so the marker is present from the
        // first tick.
        decoy.getPersistentData().m_128356_(KEY, level.m_46467_() + ticks);
        level.m_7967_(decoy);
        long until = level.m_46467_() + ticks;
        List<LivingEntity> drawn = SpellTargeting.harmableNear(caster, at, effect.number("radius_blocks", 16.0));
        int count = 0;
        for (LivingEntity e : drawn) {
            // Only Mob instances that Aggro reports as affectable are taunted; every taunt ends at
            // the same tick as the scheduled removal.
            if (e instanceof Mob mob && Aggro.affectable(mob)) {
                Aggro.taunt(mob, decoy, until);
                count++;
            }
        }
        level.m_8767_(ParticleTypes.f_123759_, at.f_82479_, at.f_82480_ + 1.0, at.f_82481_,
                16, 0.3, 0.6, 0.3, 0.03);
        level.m_5594_(null, decoy.m_20183_(), SoundEvents.f_12052_, SoundSource.PLAYERS, 0.8F, 1.2F);
        // The removal runs on the server's scheduler after the same tick count.
        Scheduler.after(level.m_7654_(), ticks, () -> remove(decoy));
        return true;
    }

    static void remove(ArmorStand decoy) {
        // The guard makes a repeat removal, or one after the decoy is already gone, do nothing.
        if (!decoy.m_213877_()) {
            if (decoy.m_9236_() instanceof ServerLevel level) {
                level.m_8767_(ParticleTypes.f_123759_, decoy.m_20185_(), decoy.m_20186_() + 1.0,
                        decoy.m_20189_(), 10, 0.3, 0.6, 0.3, 0.03);
            }
            decoy.m_146870_();
        }
    }

    public static boolean is(Entity entity) {
        return entity instanceof ArmorStand && entity.getPersistentData().m_128441_(KEY);
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // A decoy loaded from disk has outlived its scheduled removal.
        if (!event.getLevel().f_46443_ && event.loadedFromDisk() && is(event.getEntity())) {
            // Cancelling the join event keeps the reloaded decoy out of the level.
            event.setCanceled(true);
        }
    }

    private Decoys() {}
}
