/*
 * Spawns a zombie near a fresh player, calls m_6842_(true) on it, and checks that effect f_19619_
 * is absent before the player holds lantern_of_revealing and present afterwards. Each stage waits
 * 25 ticks of the shared Game session before the check. The mob is discarded at the end.
 */
package co.elberio.PathCraft.item;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.elberio.PathCraft.Game;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** The lantern of revealing, held, lights the unseen mobs around its bearer. */
class LanternTest {

    @Test
    void aHeldLanternLightsAnInvisibleMob() {
        ServerPlayer bearer = Game.newPlayer("LanternBearer");
        bearer.m_6034_(16000.5, 64, 0.5); // away from the other tests' mobs
        Zombie unseen = EntityType.f_20501_.m_20615_(bearer.m_9236_());
        unseen.m_6034_(16003.5, 64, 0.5);
        unseen.m_6842_(true);
        bearer.m_9236_().m_7967_(unseen);
        // This first wait is the control case: it shows the effect does not come from spawning, so
        // the later assertion can be pinned on the held lantern.
        Game.session().tick(25);
        assertFalse(unseen.m_21023_(MobEffects.f_19619_), "no lantern, no light");
        bearer.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(PathCraftItems.WONDROUS_TOOLS.get("lantern_of_revealing").get()));
        Game.session().tick(25);
        assertTrue(unseen.m_21023_(MobEffects.f_19619_), "the held lantern lights it");
        // The level is shared through Game with every other test, so the zombie spawned here is
        // discarded.
        unseen.m_146870_();
    }
}
