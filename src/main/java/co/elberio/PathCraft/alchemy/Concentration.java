package co.elberio.PathCraft.alchemy;

import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.model.FeatureSpec;
import co.elberio.PathCraft.rules.SplashRules;

import java.util.List;
import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Concentration: clouds from a Brewer's potions last longer, and their
 * splash potions are handled here instead of by vanilla — the vanilla
 * splash is cancelled and the effects are applied with a falloff by
 * distance.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class Concentration {
    /**
     * A persistent flag, so the duration bonus is applied at most once even if the same cloud
     * joins the level again.
     */
    private static final String DONE = "pathcraft_concentrated";

    private Concentration() {
    }

    /**
     * Only a ServerPlayer thrower is checked. Any other entity, or a null thrower, yields empty,
     * so other throwers never get the feature.
     */
    private static Optional<FeatureSpec> of(Entity thrower) {
        return thrower instanceof ServerPlayer player
                ? CharacterService.compiled(player).featuresOfType("pathcraft:concentrate").findFirst()
                : Optional.empty();
    }

    /** The Brewer's clouds linger longer — set once, when the cloud first joins the level. */
    @SubscribeEvent
    public static void onCloud(EntityJoinLevelEvent event) {
        if (event.getLevel().f_46443_ || !(event.getEntity() instanceof AreaEffectCloud cloud)) return;
        if (cloud.getPersistentData().m_128471_(DONE)) return;

        of(cloud.m_19749_()).ifPresent(feature -> {
            // Example: 600 ticks with the default .5 becomes 900. The result is rounded to an int.
            cloud.m_19734_((int) Math.round(cloud.m_19748_()
                    * (1 + feature.number("cloud_duration", .5D))));
            // The flag is set only when the feature applies. A cloud from anyone else is checked
            // again on each join but never changed.
            cloud.getPersistentData().m_128379_(DONE, true);
        });
    }

    /** Splash potions thrown by a Brewer are applied here, with a distance-dependent falloff. */
    @SubscribeEvent
    public static void onImpact(ProjectileImpactEvent event) {
        if (event.getProjectile().m_9236_().f_46443_
                || !(event.getProjectile() instanceof ThrownPotion potion)
                || !potion.m_7846_().m_150930_(Items.f_42736_)) {
            return;
        }

        var feature = of(potion.m_19749_());
        var effects = PotionUtils.m_43547_(potion.m_7846_());

        // Potions without effects, or throwers without the feature, fall through to the vanilla
        // splash. Only then is nothing cancelled.
        if (feature.isEmpty() || effects.isEmpty()) return;

        event.setCanceled(true); // the vanilla splash must not also land
        // Read from "splash_loss", default .5, and passed to SplashRules.intensity as its keep
        // argument.
        double keep = feature.get().number("splash_loss", .5D);
        // Only an entity hit names a direct target. A block hit passes null, so no creature counts
        // as directly hit.
        var target = event.getRayTraceResult() instanceof EntityHitResult hit ? hit.m_82443_() : null;
        splash(potion, effects, target, keep);
        boolean instant = effects.stream().anyMatch(e -> e.m_19544_().m_8093_());
        potion.m_9236_().m_46796_(instant ? 2007 : 2002, potion.m_20183_(),
                PotionUtils.m_43575_(potion.m_7846_()));
        potion.m_146870_();
    }

    /** Applies a thrown potion's effects to every affected creature nearby, scaled by falloff; returns how many were reached. */
    public static int splash(ThrownPotion potion, List<MobEffectInstance> effects,
                             Entity target, double keep) {
        // Only creatures inside this box, widened 4 sideways and 2 up and down, are considered,
        // whatever intensity would return.
        var reach = potion.m_20191_().m_82377_(4.0D, 2.0D, 4.0D);
        int reached = 0;

        for (var creature : potion.m_9236_().m_45976_(LivingEntity.class, reach)) {
            if (!creature.m_5801_()) continue;
            double falloff = SplashRules.intensity(Math.sqrt(potion.m_20280_(creature)), creature == target, keep);
            if (falloff <= 0) continue; // too far for any effect

            // Counts every creature with positive falloff, even if all its timed effects scale
            // down to nothing.
            reached++;
            for (var effect : effects) {
                if (effect.m_19544_().m_8093_()) {
                    effect.m_19544_().m_19461_(potion, potion.m_19749_(), creature,
                            effect.m_19564_(), falloff);
                } else {
                    // A duration that scales to 0 or less is dropped rather than applied.
                    int lasts = SplashRules.duration(effect.m_19557_(), falloff);
                    if (lasts > 0) creature.m_147207_(new MobEffectInstance(effect.m_19544_(), lasts,
                            effect.m_19564_(), effect.m_19571_(), effect.m_19572_()),
                            potion.m_19749_());
                }
            }
        }

        return reached;
    }

    /**
     * This does not check for effects, so it can be true where onImpact still leaves the vanilla
     * splash.
     */
    public static boolean applies(ThrownPotion potion) {
        return of(potion.m_19749_()).isPresent()
                && potion.m_7846_().m_150930_(Items.f_42736_);
    }
}
