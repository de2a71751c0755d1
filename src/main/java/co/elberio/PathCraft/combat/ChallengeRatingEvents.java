package co.elberio.PathCraft.combat;

import co.elberio.PathCraft.data.MobEstimates;
import co.elberio.PathCraft.data.MobStatService;
import co.elberio.PathCraft.data.PathCraftData;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * When a non-player living entity joins a server level, it is observed for
 * mob estimates and, if stats exist for its type, its effective CR is computed.
 */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class ChallengeRatingEvents {

    private ChallengeRatingEvents() {}

    /**
     * LOW priority runs after handlers at normal priority.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        if (!(event.getEntity() instanceof LivingEntity living) || living instanceof Player) return;
        // Observed for estimates even when its type has no stats.
        MobEstimates.observe(living);
        // Effective CR is computed only when stats exist for the entity type's registry key.
        PathCraftData.mobStats(ForgeRegistries.ENTITY_TYPES.getKey(living.m_6095_()))
                .ifPresent(stats -> MobStatService.effectiveCr(living, stats));
    }
}
