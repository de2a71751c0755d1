package co.elberio.PathCraft.party;

import co.elberio.PathCraft.character.CharacterService;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Wires the {@link Teamwork} helpers to game events: Bucket Brigade on player ticks and
 * Coordinated Defense knockback reduction.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class TeamworkEvents {
    private TeamworkEvents() {}

    public static final int PERIOD = 10; // half-second beats

    /** Every PERIOD ticks, a burning player triggers Bucket Brigade. */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent e) {
        if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayer sp)) return;
        // Fires only on ticks divisible by PERIOD, and only while the player is burning.
        if (sp.f_19797_ % PERIOD == 0 && sp.m_6060_()) bucketBrigade(sp);
    }

    /** The pushed player resists knockback by 10% per point of CMD and bull rush bonus. */
    @SubscribeEvent
    public static void onKnockback(net.minecraftforge.event.entity.living.LivingKnockBackEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        var compiled = co.elberio.PathCraft.character.CharacterService.compiled(sp);
        double total = Teamwork.cmdBonus(sp)
                + co.elberio.PathCraft.combat.Maneuvers.kindBonus(compiled, "bull_rush");
        // Each point removes 10% of the strength. A total of 3 leaves 70%, and 10 or more clamps
        // to 0. A total of 0 or less leaves knockback unchanged.
        if (total > 0) {
            e.setStrength((float) (e.getStrength() * Math.max(0D, 1D - Teamwork.KNOCKBACK_PER_CMD * total)));
        }
    }

    // --- Bucket Brigade -------------------------------------------------------

    /** Extinguishes the burning player and gives them and the first adjacent partner fire resistance. */
    public static boolean bucketBrigade(ServerPlayer burning) {
        if (!CharacterService.compiled(burning).hasFeat(Teamwork.BUCKET_BRIGADE)) return false;
        // Only the first adjacent partner is used, because the loop returns after it. With no
        // partner in range, nothing happens and the player keeps burning.
        for (LivingEntity p : Teamwork.near(burning, Teamwork.BUCKET_BRIGADE, Teamwork.ADJACENT)) {
            double seconds = CharacterService.compiled(burning)
                    .featuresOfType("pathcraft:teamwork_bucket_brigade")
                    .mapToDouble(f -> f.number("fire_resistance_seconds", 3D))
                    .sum();
            // Converts seconds to ticks. The 3 s default gives 60 ticks, and summed features
            // lengthen it.
            int ticks = (int) Math.round(seconds * 20D);
            // Extinguishes the player only when a partner was found, before both receive the same
            // effect.
            burning.m_20095_();
            burning.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
                    net.minecraft.world.effect.MobEffects.f_19607_, ticks, 0, false, true, true));
            p.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
                    net.minecraft.world.effect.MobEffects.f_19607_, ticks, 0, false, true, true));
            return true;
        }
        return false;
    }

}
