package co.elberio.PathCraft.spell;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Drives the spell state that runs over time: casting channels, held charges, bolts in flight,
 * doors that close again and fascinated mobs.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class SpellEvents {

    private SpellEvents() {}

    /** A channel finishes (or a dead caster's ends) on the caster's tick. */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer player) {
            CastService.tick(player);
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        long now = event.getServer().m_129783_().m_46467_();
        HeldCharges.tick(now);
        SpellEffects.tickScheduled(now);
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase == TickEvent.Phase.END && event.level instanceof ServerLevel level) {
            SpellBolts.tick(level);
        }
    }

    /** A player's melee hit delivers a held charge before its own hurt (LOWEST: a cancelled blow never lands). */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onAttack(LivingAttackEvent event) {
        if (event.getSource().m_276093_(DamageTypes.f_268464_)
                && event.getSource().m_7639_() instanceof ServerPlayer player) {
            HeldCharges.struck(player, event.getEntity());
        }
    }

    /** A hurt mob breaks free of fascination. */
    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        if (event.getEntity() instanceof Mob victim && event.getAmount() > 0) Fascinate.broken(victim);
    }

    /** Damage taken while channeling tests concentration. */
    @SubscribeEvent
    public static void onDamage(LivingDamageEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && event.getAmount() > 0) {
            CastService.damaged(player, event.getAmount());
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            CastService.cancel(player, false);
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        HeldCharges.endAll();
        SpellBolts.clear();
        Fascinate.clear();
    }
}
