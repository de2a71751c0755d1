package co.elberio.PathCraft.combat;

import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.model.WeaponBonuses;
import co.elberio.PathCraft.spell.Scheduler;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Weapon training: a trained wielder's direct melee attack has a chance to cost the weapon no durability.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class WeaponTrainingEvents {

    /**
     * On a trained wielder's direct attack with a damageable weapon, checks one tick later whether the
     * weapon lost durability and may restore it.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onAttack(LivingAttackEvent event) {
        // LOWEST: a blow another mod cancelled never happened and must not be spared.
        if (event.isCanceled() || !(event.getSource().m_7639_() instanceof ServerPlayer player)
                || event.getSource().m_7640_() != player) return;
        // The stack is kept so spare can confirm the same stack is still in the main hand.
        var weapon = player.m_21205_();
        if (!weapon.m_41763_() || WeaponService.typeOf(weapon) == null) return;
        boolean trained = WeaponBonuses.training(
                CharacterService.compiled(player), WeaponService.of(player, null).def()) > 0;
        if (!trained) return;
        // Damage before the blow; compared one tick later, after the attack has worn the weapon.
        int used = weapon.m_41773_();
        // The roll is drawn now; the restore runs one tick later, once this blow's wear has
        // applied.
        Scheduler.after(player.f_8924_, 1L, () -> spare(player, weapon, used, player.m_217043_().m_188500_()));
    }

    /**
     * Restores the weapon's durability when {@code roll} is under {@link #SPARED}, the weapon lost some and is
     * still in the main hand; {@code true} when restored.
     */
    public static boolean spare(ServerPlayer player, ItemStack weapon, int usedBefore, double roll) {
        // A stack that left the main hand, or that lost no durability, is left as it is.
        if (roll >= SPARED || weapon.m_41773_() <= usedBefore || player.m_21205_() != weapon) return false;
        weapon.m_41721_(usedBefore);
        return true;
    }

    /**
     * A 10% chance per blow.
     */
    public static final double SPARED = 0.1;

    private WeaponTrainingEvents() {}
}
