/*
 * Adjusts damage, falling, breathing, crop growth and block breaking for players from the features
 * of their compiled character. Most handlers skip client-side events first, then recompile the
 * character through CharacterService.compiled and fold the matching features into one number: a
 * minimum for resistance, sums for explosion and knockback bonuses, a product and then a minimum
 * for falls, and maxima for the growth aura and wooden fist. Both player-tick hooks share a
 * once-per-second gate on the player's tick counter. growthPulse is public, so other code can run
 * a pulse at a different factor.
 */
package co.elberio.PathCraft.character;

import co.elberio.PathCraft.model.CompiledCharacter;
import co.elberio.PathCraft.model.FeatureSpec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Event hooks for character features: damage resistance by damage type or
 * tag, the explosion and knockback bonuses, fall damage, water breathing,
 * the growth aura and the wooden fist.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class DomainEvents {

    private DomainEvents() {}

    /** Damage resistance by damage-type tag or damage type; the strongest match applies. */
    @SubscribeEvent(priority = EventPriority.NORMAL)
    public static void onHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof Player target)) return;
        // Only the server side adjusts damage, so client-side events keep their amount.
        if (target.m_9236_().f_46443_) return;
        CompiledCharacter c = CharacterService.compiled(target);
        double multiplier = 1.0;
        // The method reference turns the feature stream into an Iterable, so a plain loop can
        // update multiplier.
        for (FeatureSpec feature : (Iterable<FeatureSpec>) c.featuresOfType("pathcraft:damage_resistance")::iterator) {
            // The tag and the type are parsed separately and each is tested for null below, so a
            // feature may match by tag, by type, or both.
            ResourceLocation tag = ResourceLocation.m_135820_(
                feature.string("tag").orElse(""));
            ResourceLocation type = ResourceLocation.m_135820_(
                feature.string("damage_type").orElse(""));
            boolean matches = (tag != null
                    && event.getSource().m_269533_(TagKey.m_203882_(
                        Registries.f_268580_, tag)))
                || (type != null
                    && event.getSource().m_276093_(ResourceKey.m_135785_(
                        Registries.f_268580_, type)));
            // Resistances do not stack: matches of 0.5 and 0.75 halve the damage rather than
            // cutting it to 0.375.
            if (matches) multiplier = Math.min(multiplier, feature.number("multiplier", 1.0));
        }
        // A multiplier of 1.0 or more is never written back, so these features can only lower
        // damage.
        if (multiplier < 1.0) {
            event.setAmount((float) (event.getAmount() * multiplier));
        }
    }

    /**
     * Damage a player deals: an explosion bonus against non-players, and a
     * knockback bonus for blows of the matching damage type.
     */
    @SubscribeEvent
    public static void onStrike(LivingHurtEvent event) {
        // Only hits caused by a server player count; the target may be any living entity.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer striker)) return;
        if (event.getEntity().m_9236_().f_46443_) return;
        // The explosion bonus leaves player targets out.
        boolean explosion = event.getSource().m_269533_(
                DamageTypeTags.f_268415_)
            && !(event.getEntity() instanceof Player);
        boolean blow = event.getSource().m_276093_(
                DamageTypes.f_268464_);
        // The character is compiled only when one of the two cases holds, so other hits cost
        // nothing more.
        if (!explosion && !blow) return;
        CompiledCharacter c = CharacterService.compiled(striker);
        // A hit that is both an explosion and a blow takes only the explosion branch.
        if (explosion) {
            // Percents are fractions that add up: 0.25 and 0.5 give 1.75 times the damage.
            double more = c.featuresOfType("pathcraft:explosion_bonus")
                .mapToDouble(f -> f.number("percent", 0.0)).sum();
            if (more > 0) event.setAmount((float) (event.getAmount() * (1.0 + more)));
        } else {
            // Knock the target away in the direction the striker faces.
            double strength = c.featuresOfType("pathcraft:knockback_bonus")
                .mapToDouble(f -> f.number("strength", 0.0)).sum();
            if (strength > 0) {
                // Yaw in degrees becomes radians; its sine and negated cosine give the horizontal
                // direction passed to the knockback call.
                float yaw = striker.m_146908_() * ((float) Math.PI / 180F);
                event.getEntity().m_147240_(strength,
                    Mth.m_14031_(yaw), -Mth.m_14089_(yaw));
            }
        }
    }

    /** Fall damage multipliers multiply together; the lowest slow-fall multiplier applies on top. */
    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        if (!(event.getEntity() instanceof Player target)) return;
        if (target.m_9236_().f_46443_) return;
        // Fall multipliers compound: 0.5 and 0.8 give 0.4.
        double multiplier = CharacterService.compiled(target)
            .featuresOfType("pathcraft:fall_damage_multiplier")
            .mapToDouble(f -> f.number("value", 1.0))
            .reduce(1.0, (a, b) -> a * b);
        // Slow-fall features do not compound with each other; only the lowest counts. With no
        // features of either kind, both factors stay 1.0 and the event is left alone.
        multiplier *= CharacterService.compiled(target)
            .featuresOfType("pathcraft:slow_fall")
            .mapToDouble(f -> f.number("multiplier", 1.0))
            .min().orElse(1.0);
        if (multiplier < 1.0) {
            event.setDamageMultiplier((float) (event.getDamageMultiplier() * multiplier));
        }
    }

    /** Water breathing while the player's eyes are in water, refreshed every second as a short effect. */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        // Runs every 20 ticks, one second at the normal rate. The 60-tick effect outlasts the gap,
        // so it stays on while the eyes remain under water.
        if (player.f_19797_ % 20 != 0) return;
        // The fluid is tested at the block containing the player's eye position.
        if (player.m_9236_().m_6425_(BlockPos
                .m_274446_(player.m_146892_())).m_205070_(
                FluidTags.f_13131_)
            && CharacterService.compiled(player)
                .featuresOfType("pathcraft:water_breathing").findAny().isPresent()) {
            // The trailing flags make the effect ambient, with no particles and no icon.
            player.m_7292_(new MobEffectInstance(
                MobEffects.f_19608_,
                60, 0, true, false, false));
        }
    }

    /** Runs one growth pulse every second. */
    @SubscribeEvent
    public static void onGrowthTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        if (player.f_19797_ % 20 != 0) return;
        growthPulse(player, 1.0);
    }

    /**
     * One growth pulse at the given factor (1.0 is an ordinary second).
     * Every crop block inside the aura gets a random tick at the aura's
     * chance; returns how many blocks were ticked.
     */
    public static int growthPulse(ServerPlayer player, double factor) {
        CompiledCharacter c = CharacterService.compiled(player);
        // The radius comes from the largest aura. An aura feature without a radius counts as 8,
        // and with no aura the radius is 0 and the method returns early.
        int radius = c.featuresOfType("pathcraft:growth_aura")
            .mapToInt(f -> f.integer("radius", 8)).max().orElse(0);
        if (radius <= 0) return 0;
        // The chance is scaled by factor and capped at 1: a chance of 0.1 gives 0.3 at factor 3,
        // and 1.0 at factor 20, where every crop ticks.
        double chance = Math.min(1.0, c.featuresOfType("pathcraft:growth_aura")
            .mapToDouble(f -> f.number("chance", 0.1)).max().orElse(0.0) * factor);
        ServerLevel level = player.m_284548_();
        BlockPos centre = player.m_20183_();
        int ticked = 0;
        // The box spans 2r+1 blocks across and 7 blocks up around the player's block, so radius 8
        // checks 17 × 17 × 7 = 2023 positions.
        for (BlockPos spot : BlockPos.m_121940_(
                centre.m_7918_(-radius, -3, -radius), centre.m_7918_(radius, 3, radius))) {
            BlockState state = level.m_8055_(spot);
            // Each position draws its own random number, so crops are picked independently.
            if (state.m_204336_(BlockTags.f_13073_)
                    && player.m_217043_().m_188500_() < chance) {
                state.m_222972_(level, spot.m_7949_(), level.f_46441_);
                ticked++;
            }
        }
        return ticked;
    }

    /** Wooden fist: faster bare-handed breaking of the tagged blocks. */
    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        Player player = event.getEntity();
        // Only an empty main hand qualifies.
        if (!player.m_21205_().m_41619_()) return;
        if (!event.getState().m_204336_(BlockTags.f_144280_)) return;
        // The strongest fist applies. A feature without a speed counts as 4, and with no feature
        // the result is 1.0, which leaves the speed unchanged.
        double speed = CharacterService.compiled(player)
            .featuresOfType("pathcraft:wooden_fist")
            .mapToDouble(f -> f.number("speed", 4.0)).max().orElse(1.0);
        if (speed > 1.0) event.setNewSpeed((float) (event.getNewSpeed() * speed));
    }
}
