package co.elberio.PathCraft.character;

import co.elberio.PathCraft.model.CompiledCharacter;
import co.elberio.PathCraft.model.FeatureSpec;
import co.elberio.PathCraft.spell.Scheduler;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The rogue's two fall-back arts. DEFENSIVE ROLL turns a killing blow into one that
 * leaves the rogue at 1 health, while uses remain in its pool; RESILIENCY, used when a
 * hit would drop the rogue below a fraction of max health, grants temporary absorption
 * that fades after a while.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class RogueEvents {
    public static final String ROLL_POOL = "defensive_roll";
    public static final String RESILIENCY_POOL = "resiliency";

    /**
     * LOWEST priority judges the amount after other handlers have changed it.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDamage(LivingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || event.getAmount() <= 0) {
            return;
        }
        CompiledCharacter c = CharacterService.compiled(player);
        // A hit at least equal to current health counts as killing. Only the roll is tried then,
        // and resiliency never applies, even when no roll use remains.
        if (event.getAmount() >= player.m_21223_()) {
            FeatureSpec roll = c.featuresOfType(
                    "pathcraft:defensive_roll").findFirst().orElse(null);
            if (roll != null && CharacterEvents.of(player).usePool(ROLL_POOL,
                    (int) roll.number("uses_per_rest", 1), 1)) {
                // This leaves 1 health: at 7 health a 10-point hit becomes 6. The max with 0
                // covers health already under 1.
                event.setAmount(Math.max(0f, player.m_21223_() - 1f));
                player.m_213846_(Component.m_237115_("pathcraft.rogue.defensive_roll"));
            }
            return;
        }
        FeatureSpec resiliency = c.featuresOfType(
                "pathcraft:resiliency").findFirst().orElse(null);
        if (resiliency == null) {
            return;
        }
        double after = player.m_21223_() - event.getAmount();
        // The threshold is a fraction of max health: 0.25 of 20 is 5, so a hit leaving under 5
        // triggers it.
        if (after < resiliency.number("below", 0.25) * player.m_21233_()
                && CharacterEvents.of(player).usePool(RESILIENCY_POOL,
                (int) resiliency.number("uses_per_rest", 1), 1)) {
            // Absorption scales with level: 0.5 per level at level 6 gives 3.
            float gain = (float) (resiliency.number("health_per_level", 0.5) * c.core().level());
            player.m_7911_(player.m_6103_() + gain);
            // the absorption fades after the configured time
            long ticks = Math.round(resiliency.number("seconds", 60) * 20.0);
            // The default 60 seconds is 1200 ticks. Only the granted amount is taken back, floored
            // at zero, so absorption already lost to hits is not taken twice.
            Scheduler.after(player.f_8924_, ticks,
                    () -> player.m_7911_(Math.max(0f,
                            player.m_6103_() - gain)));
            player.m_213846_(Component.m_237115_("pathcraft.rogue.resiliency"));
        }
    }
}
