package co.elberio.PathCraft.item;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Antitoxin makes its drinker proof against poison for a while: the poison effect
 * is refused as it lands until the stored game time has passed.
 *
 * <p>Ten minutes of immunity.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class Antitoxin {

    private static final String KEY = "pathcraft_antitoxin_until";

    /** Ten minutes. */
    public static final long TICKS = 12_000L;

    public static void give(LivingEntity entity) {
        // Stores an absolute expiry. Drinking again resets it to now plus TICKS rather than adding
        // time; 12,000 ticks at 20 per second is ten minutes.
        entity.getPersistentData().m_128356_(KEY, entity.m_9236_().m_46467_() + TICKS);
    }

    public static boolean active(LivingEntity entity) {
        // Active strictly before the stored game time.
        return entity.getPersistentData().m_128454_(KEY) > entity.m_9236_().m_46467_();
    }

    @SubscribeEvent
    public static void onEffect(MobEffectEvent.Applicable event) {
        if (event.getEffectInstance().m_19544_() != MobEffects.f_19614_) return;
        // Poison is refused only on the server, and only while active() holds.
        if (!event.getEntity().m_9236_().f_46443_ && active(event.getEntity()))
            event.setResult(Event.Result.DENY);
    }

    private Antitoxin() {}
}
