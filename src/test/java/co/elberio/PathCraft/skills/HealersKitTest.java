/*
 * Uses a healer's kit through its item's interaction method and checks the result, health, effect
 * f_19614_, item damage and cooldown. The first attempt has the hurt fighter, who has no Heal
 * ranks, use it on the cleric; it is refused, with the reason on the fighter's actionBar. After
 * the two form a party, the cleric is refused on a stranger outside it and succeeds on the
 * fighter, healing and curing at once.
 */
package co.elberio.PathCraft.skills;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.elberio.PathCraft.Game;
import co.elberio.PathCraft.item.PathCraftItems;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** The Heal skill in the world through the healer's kit: trained, allies only, heals and cures. */
class HealersKitTest {

    @Test
    void kitHealsAndCuresAnAllyOnlyForTrainedHealers() {
        ServerPlayer medic = Game.newPlayer("KitMedic");
        ServerPlayer hurt = Game.newPlayer("KitHurt");
        Game.as(medic, "pathcraft character KitMedic build human cleric 3");
        Game.as(hurt, "pathcraft character KitHurt build human fighter 3");
        ItemStack kit = new ItemStack(PathCraftItems.HEALERS_KIT.get());
        hurt.m_21153_(4F);
        // Gives the fighter the effect the later check calls poison, for 600 ticks, so the cure
        // has something to remove.
        hurt.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 600));

        assertEquals(InteractionResult.FAIL, kit.m_41720_().m_6880_(kit, hurt, medic, InteractionHand.MAIN_HAND),
                "a fighter with no Heal ranks can't use the kit");
        assertTrue(hurt.actionBar.getString().contains("Heal skill"), hurt.actionBar.getString());

        Game.as(medic, "pathcraft party invite KitHurt");
        Game.as(hurt, "pathcraft party accept");
        ServerPlayer stranger = Game.newPlayer("KitStranger");
        // The cleric is trained, so this refusal comes from the stranger being outside the party.
        assertEquals(InteractionResult.FAIL, kit.m_41720_().m_6880_(kit, medic, stranger, InteractionHand.MAIN_HAND),
                "in a party, only members are allies");
        assertEquals(InteractionResult.SUCCESS, kit.m_41720_().m_6880_(kit, medic, hurt, InteractionHand.MAIN_HAND));
        assertTrue(hurt.m_21223_() > 4F, "healed at once");
        assertFalse(hurt.m_21023_(MobEffects.f_19614_), "poison (DC 15) is cured by a take 10");
        // Damage of 1 on a fresh stack counts exactly one use.
        assertEquals(1, kit.m_41773_(), "one use spent");
        // The cooldown lands on the medic who used the kit, keyed by the kit's item.
        assertTrue(medic.m_36335_().m_41519_(kit.m_41720_()), "the kit cools down");
        Game.as(medic, "pathcraft party disband");
    }
}
