/*
 * Makes small characters easier to knock back: a server player whose compiled character counts as
 * small has the event's strength multiplied by BodyScale's fixed factor.
 */
package co.elberio.PathCraft.character;

import co.elberio.PathCraft.rules.BodyScale;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "pathcraft")
public final class RaceEvents {

    /** small folk is easier to knock around */
    @SubscribeEvent
    public static void onKnockBack(LivingKnockBackEvent event) {
        if (event.getEntity() instanceof ServerPlayer player
                && CharacterEffects.isSmall(CharacterService.compiled(player))) {
            // The product is computed as a double and narrowed back to float for the event.
            event.setStrength((float) (event.getStrength() * BodyScale.SMALL_KNOCKBACK));
        }
    }

    private RaceEvents() {
    }
}
