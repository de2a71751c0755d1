/*
 * Tests casting from scrolls, wands and potions by calling item use on the main-hand stack
 * directly, then ticking the session so the started cast resolves. The tests check that scrolls
 * are used up, wands lose a charge, and potions take effect when drinking finishes. A reader
 * without training is stopped by a device check before any cast begins.
 */
package co.elberio.PathCraft.spell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.elberio.PathCraft.Game;
import co.elberio.PathCraft.item.SpellWandItem;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** Casting from scrolls, wands and potions, as the game's item use calls the items. */
class ItemCastingTest {

    private static ItemStack use(ServerPlayer p) {
        // The stack is taken first and that same object is returned, so callers can inspect it
        // after use even if the hand changes. The result of m_7203_ is ignored.
        ItemStack held = p.m_21120_(InteractionHand.MAIN_HAND);
        held.m_41720_().m_7203_(p.m_9236_(), p, InteractionHand.MAIN_HAND);
        return held;
    }

    @Test
    void scrollCastsAtItsCasterLevelAndIsUsedUp() {
        ServerPlayer p = CastTest.caster("ScrollReader", 3000, "human wizard 1");
        LivingEntity mob = CastTest.creeperAt(p, 6);
        // The scroll command puts the scroll in the main hand, at caster level 3, above the
        // reader's own level 1.
        assertTrue(Game.text(Game.as(p, "pathcraft scroll magic_missile 3")).contains("Gave a scroll"));
        assertEquals("Scroll of Magic Missile", p.m_21120_(InteractionHand.MAIN_HAND).m_41786_().getString());
        use(p);
        assertTrue(CastService.casting(p));
        // Forty ticks cover the casting time and the missile's flight, as in CastTest.
        Game.session().tick(40);
        assertTrue(mob.m_21223_() < 20.0F, "the missiles hit");
        assertTrue(p.m_21120_(InteractionHand.MAIN_HAND).m_41619_(), "the scroll is used up");
        mob.m_146870_();
    }

    @Test
    void untrainedReaderFailsTheDeviceCheckAndKeepsTheScroll() {
        // A fighter build has no spell training, so the device check fails.
        ServerPlayer p = CastTest.caster("Untrained", 3100, "human fighter 1");
        Game.as(p, "pathcraft scroll magic_missile 3");
        use(p);
        assertFalse(CastService.casting(p));
        assertTrue(p.actionBar.getString().contains("You can't work this item"), p.actionBar.getString());
        // The stack still holds one scroll, so a failed check uses nothing up.
        assertEquals(1, p.m_21120_(InteractionHand.MAIN_HAND).m_41613_());
    }

    @Test
    void wandSpendsAChargeAndPotionHealsTheDrinker() {
        ServerPlayer p = CastTest.caster("Wielder", 3200, "human wizard 1");
        LivingEntity mob = CastTest.creeperAt(p, 6);
        // Puts a magic_missile wand in the main hand. After one use its charges read 49, so a
        // single use spends exactly one charge.
        p.m_21008_(InteractionHand.MAIN_HAND, SpellWandItem.of("pathcraft:magic_missile", 1));
        use(p);
        Game.session().tick(40);
        assertEquals(49, SpellItemData.of(p.m_21120_(InteractionHand.MAIN_HAND)).orElseThrow().charges());
        assertTrue(mob.m_21223_() < 20.0F);
        mob.m_146870_();

        // Emptying the hand first leaves the main hand free for the potion the next command gives.
        p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        p.m_21153_(5.0F);
        Game.as(p, "pathcraft potion cure_light_wounds 1");
        // Using the potion only starts drinking; the heal waits for the finish call below.
        ItemStack potion = use(p);
        // The game calls finishUsingItem once the drinking time has run.
        ItemStack left = potion.m_41720_().m_5922_(potion, p.m_9236_(), p);
        assertTrue(p.m_21223_() > 5.0F, "healed to " + p.m_21223_());
        assertEquals(Items.f_42590_, left.m_41720_(), "the bottle is left in hand");
    }
}
