package co.elberio.PathCraft.feats;

import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.model.CompiledCharacter;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Cleave leaps from a downed foe to one hostile and nearby; great cleave keeps
 * leaping, up to {@link #MOST} strikes, while foes remain.
 *
 * <p>A re-entrance guard marks kills made by the chain's own strikes: plain
 * cleave stops there, great cleave carries the chain on.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class CleaveEvents
{
    /** Great cleave's cap on one swing's chain. */
    public static final int MOST = 6;

    /** How far from the fallen foe the next can stand. */
    public static final double NEXT_TO = 3.0;

    /** Reach allowed for a cleave strike. */
    public static final double REACH = 5.0;

    /**
     * Players whose chain is running. strike() can kill, which fires onDeath again inside this
     * call, and that nested call sees carrying = true.
     */
    private static final Set<UUID> CLEAVING = new HashSet<>();
    /**
     * A single count shared by every player, reset to 0 when an outermost chain starts.
     */
    private static int chained;

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event)
    {
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)) return;
        if (!event.getSource().m_276093_(DamageTypes.f_268464_)) return;
        if (event.getEntity().m_9236_().f_46443_) return;

        CompiledCharacter c = CharacterService.compiled(player);
        boolean great = c.featuresOfType("pathcraft:great_cleave").findAny().isPresent();
        if (!great && c.featuresOfType("pathcraft:cleave").findAny().isEmpty()) return;

        boolean carrying = CLEAVING.contains(player.m_20148_());
        // On a nested kill, plain cleave stops. Great cleave stops once chained reaches MOST.
        if (carrying && (!great || chained >= MOST)) return;

        Optional<LivingEntity> next = next(player, event.getEntity());
        if (next.isEmpty()) return;

        // Only the outermost call adds and removes the guard. The finally block removes it even if
        // strike() throws.
        if (!carrying) { CLEAVING.add(player.m_20148_()); chained = 0; }
        try
        {
            // The count rises before the strike, so the kill made by strike 6 sees chained = 6 and
            // ends the chain. That caps it at 6 strikes.
            chained++;
            strike(player, next.get());
        }
        finally
        {
            if (!carrying) CLEAVING.remove(player.m_20148_());
        }
    }

    /** The foe a cleave leaps to, or empty when there is none close and hostile. */
    static Optional<LivingEntity> next(ServerPlayer player, LivingEntity fallen)
    {
        // Candidates lie within NEXT_TO (3) of the fallen foe's box and within REACH of the
        // player. Distance is compared squared against 25 to skip a square root.
        List<LivingEntity> near = fallen.m_9236_().m_6443_(
            LivingEntity.class, fallen.m_20191_().m_82400_(NEXT_TO),
            e -> e != fallen && e != player && e.m_6084_()
                && hostile(e, player)
                && player.m_20280_(e) <= REACH * REACH
                && player.m_142582_(e));
        // Of the candidates, the one closest to the fallen foe is chosen.
        return near.stream().min(Comparator.comparingDouble(e -> e.m_20280_(fallen)));
    }

    private static boolean hostile(LivingEntity e, ServerPlayer player)
    {
        // Anything that is an Enemy counts, as does any Mob whose m_5448_() is this player.
        return e instanceof Enemy
            || (e instanceof Mob mob && player.equals(mob.m_5448_()));
    }

    /** One leaping strike with the player's attack damage and main-hand enchantments. */
    public static void strike(ServerPlayer player, LivingEntity target)
    {
        // Damage is the attribute value plus the enchantment bonus against this target, e.g. 7 +
        // 1.25 = 8.25.
        float damage = (float) player.m_21133_(Attributes.f_22281_)
            + EnchantmentHelper.m_44833_(
                player.m_21205_(), target.m_6336_());
        player.m_21011_(InteractionHand.MAIN_HAND, true);
        target.m_6469_(player.m_269291_().m_269075_(player), damage);
        player.m_21205_().m_41640_(target, player);
    }

    private CleaveEvents() {}
}
