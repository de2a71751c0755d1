/*
 * Gives players an extra looting level on creatures they favor. Forge registers this class for the
 * pathcraft mod's event bus.
 */
package co.elberio.PathCraft.ranger;

import co.elberio.PathCraft.character.CharacterService;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LootingLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "pathcraft")
public final class RangerEvents {

    /** One extra looting level when the killing player favors the victim's creature type. */
    @SubscribeEvent
    public static void onLooting(LootingLevelEvent event) {
        // A killer that is not a player leaves the looting level unchanged, as does a missing
        // damage source or a victim with no favored bonus.
        if (event.getDamageSource() != null && event.getDamageSource().m_7639_() instanceof Player player
                && Favored.bonus(CharacterService.compiled(player), event.getEntity()) > 0)
            event.setLootingLevel(event.getLootingLevel() + 1);
    }

    private RangerEvents() {}
}
