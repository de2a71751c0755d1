/*
 * Applies two character features on the server. A player with the knockback immunity feature has
 * every knockback event cancelled. A player with the powder snow immunity feature has any freeze
 * build-up cleared at the end of every fifth tick.
 */
package co.elberio.PathCraft.skills;

import co.elberio.PathCraft.character.CharacterService;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Knockback immunity and powder snow immunity features. */
@Mod.EventBusSubscriber(modid = "pathcraft")
public final class MasteryEvents {
  private MasteryEvents() {}

  @SubscribeEvent
  public static void onKnockBack(LivingKnockBackEvent event) {
    if (!(event.getEntity() instanceof ServerPlayer player)) return;
    // The feature lookup runs on each knockback event that targets a server player.
    if (CharacterService.compiled(player).featuresOfType("pathcraft:knockback_immunity")
        .findAny().isPresent()) {
      event.setCanceled(true);
    }
  }

  /** Every five ticks, clears the freezing of players immune to powder snow. */
  @SubscribeEvent
  public static void onTick(TickEvent.PlayerTickEvent event) {
    // The cheap checks for phase, the tick interval and existing freeze come first, so the feature
    // lookup only runs when there is freezing to clear.
    if (event.phase != TickEvent.Phase.END
        || !(event.player instanceof ServerPlayer player)
        || player.f_19797_ % 5 != 0
        || player.m_146888_() <= 0) return;
    if (CharacterService.compiled(player)
        .featuresOfType("pathcraft:powder_snow_immunity").findAny().isPresent()) {
      // Setting the value to zero removes all freeze built up since the last check.
      player.m_146917_(0);
    }
  }
}
