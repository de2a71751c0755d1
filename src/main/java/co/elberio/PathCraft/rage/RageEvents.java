package co.elberio.PathCraft.rage;

import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.config.PathCraftConfig;
import co.elberio.PathCraft.skills.SkillEvents;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Rage-related event hooks: the rage tick and leap/scent features, fatigued
 * sprinting, blocks a rager may not use, Rage Smash mining, Stoneblood's fall
 * damage soak and the rage knockback.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class RageEvents {

    /** Blocks a raging player may not right-click. */
    public static final TagKey<Block> FORBIDDEN =
            TagKey.m_203882_(Registries.f_256747_,
                    new ResourceLocation("pathcraft", "rage_forbidden"));

    @SubscribeEvent
    public static void onTick(TickEvent.PlayerTickEvent event) {
        // Handles only the end phase and only server players, so rage state changes once per tick
        // on the server.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        // Once every 20 ticks: advance the rage and refresh the leap and scent features.
        if (player.f_19797_ % 20 == 0) {
            Rage.tick(player);
            // Rage leap: keep a short jump boost at the best amplifier.
            var compiled = CharacterService.compiled(player);
            // The effect lasts 40 ticks, twice the refresh interval, so it never lapses while the
            // feature holds. Once the feature is gone, the effect runs out within 40 ticks.
            compiled.featuresOfType("pathcraft:rage_leap")
                    .mapToInt(f -> f.integer("amplifier", 0)).max()
                    .ifPresent(amplifier -> player.m_7292_(new MobEffectInstance(
                            MobEffects.f_19603_, 40, amplifier, true, false)));
            // Rage scent: refresh the radius, or drop it when the feature is gone.
            Scent.set(player, compiled.featuresOfType("pathcraft:rage_scent")
                    .mapToInt(f -> f.integer("radius", 9)).max());
        }
        // Outlines refresh every 5 ticks, more often than the radius they use.
        if (player.f_19797_ % 5 == 0) Scent.tick(player);
        // The fatigued cannot sprint.
        if (player.m_20142_() && Rage.fatigued(player)) player.m_6858_(false);
    }

    /** Drop the scent state and outlines of a player who leaves. */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) Scent.forget(player);
    }

    /** Clear all scent state when the server stops. */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        Scent.clear();
    }

    /** A raging player cannot use blocks tagged {@link #FORBIDDEN}. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onUse(PlayerInteractEvent.RightClickBlock event) {
        var player = event.getEntity();
        // Runs at HIGH priority but respects a cancel made earlier.
        if (event.isCanceled()) return;
        if (player.m_9236_().m_8055_(event.getPos()).m_204336_(FORBIDDEN)
                && Rage.raging(player)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
            if (!player.m_9236_().f_46443_)
                player.m_5661_(Component.m_237115_("pathcraft.rage.too_enraged"), true);
        }
    }

    /** Rage Smash: stone breaks at least at {@link #SMASH_SPEED}. */
    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        if (!event.getState().m_204336_(SkillEvents.MINEABLE_STONE) || !smashes(event.getEntity())) return;
        // Math.max leaves a faster speed alone, such as 8 from a good tool, and raises only slower
        // speeds to 6.
        event.setNewSpeed(Math.max(event.getNewSpeed(), SMASH_SPEED));
    }

    /** The minimum break speed Rage Smash gives on stone. */
    public static final float SMASH_SPEED = 6.0F;

    /** Rage Smash: stone can be harvested whatever the held tool. */
    @SubscribeEvent
    public static void onHarvest(PlayerEvent.HarvestCheck event) {
        if (!event.getTargetBlock().m_204336_(SkillEvents.MINEABLE_STONE) || !smashes(event.getEntity())) return;
        event.setCanHarvest(true);
    }

    static boolean smashes(Player player) {
        return CharacterService.compiled(player).featuresOfType("pathcraft:rage_smash").findAny().isPresent();
    }

    /** Stoneblood: fall damage reduced by the feature's share, capped at the
     *  whole hit. */
    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        // The fall check and the knockback check below are independent, so one event can go
        // through both.
        if (event.getEntity() instanceof ServerPlayer victim
                && event.getSource().m_269533_(TagKey.m_203882_(Registries.f_268580_,
                        new ResourceLocation("minecraft", "is_fall")))) {
            double share = CharacterService.compiled(victim)
                    .featuresOfType("pathcraft:rage_stoneblood")
                    .mapToDouble(f -> f.number("share", 0)).max().orElse(0);
            // With share 0.25, 8 damage becomes 6. A share of 1.5 is clamped to 1, so the hit
            // drops to 0 instead of going negative.
            if (share > 0) event.setAmount((float) (event.getAmount() * (1 - Math.min(1, share))));
        }
        // Rage knockback: a player's melee hit pushes the target along the
        // attacker's facing, scaled by the config value.
        if (event.getSource().m_276093_(DamageTypes.f_268464_)
                && event.getSource().m_7639_() instanceof ServerPlayer attacker) {
            // The best feature strength is scaled by the config value; the result is zero with no
            // feature or a zero config value.
            double strength = CharacterService.compiled(attacker)
                    .featuresOfType("pathcraft:rage_knockback")
                    .mapToDouble(f -> f.number("strength", 0)).max().orElse(0)
                    * PathCraftConfig.RAGE_KNOCKBACK.get();
            if (strength > 0) {
                // Converts the attacker's yaw from degrees to radians (pi/180). Its sine and
                // negated cosine are then passed as the direction components.
                float yaw = attacker.m_146908_() * 0.017453292F;
                event.getEntity().m_147240_(strength, Mth.m_14031_(yaw),
                        -Mth.m_14089_(yaw));
            }
        }
    }

    private RageEvents() {
    }
}
