/*
 * Posts right-click-block events at one cauldron to check the Mixtures feature. A player without
 * the feature sees the event go through uncanceled. An alchemist holding a potion in each hand has
 * the event canceled and the off-hand potion taken. One mixture carrying both effects is left, and
 * an empty bottle comes back. A mixture offered for mixing again is refused with an action bar
 * message and keeps its count.
 */
package co.elberio.PathCraft.alchemy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import co.elberio.PathCraft.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import org.junit.jupiter.api.Test;

/** An alchemist mixes two held potions at a cauldron into one mixture, which can't be mixed again. */
class MixturesTest {

    /**
     * One cauldron position shared by every helper; the test places the cauldron there before the
     * first click.
     */
    private static final BlockPos CAULDRON = new BlockPos(3000, 64, 0);

    /**
     * Makes a potion stack whose only custom effect is the one given, so a mixture can be checked
     * by counting its effects.
     */
    private static ItemStack potion(MobEffectInstance effect) {
        return PotionUtils.m_43552_(new ItemStack(Items.f_42589_), List.of(effect));
    }

    /**
     * Posts the event straight to the Forge bus, with a hit on the top face at the cauldron's
     * center, and returns it so the caller can see whether a handler canceled it.
     */
    private static PlayerInteractEvent.RightClickBlock useCauldron(ServerPlayer player) {
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player,
                InteractionHand.MAIN_HAND, CAULDRON, new BlockHitResult(Vec3.m_82512_(CAULDRON), Direction.UP, CAULDRON, false));
        MinecraftForge.EVENT_BUS.post(event);
        return event;
    }

    /**
     * One effect per hand, and each is different, so the mixture should carry exactly two.
     */
    private static void hold(ServerPlayer player) {
        player.m_21008_(InteractionHand.MAIN_HAND, potion(new MobEffectInstance(MobEffects.f_19596_, 600, 1)));
        player.m_21008_(InteractionHand.OFF_HAND, potion(new MobEffectInstance(MobEffects.f_19600_, 900)));
    }

    @Test
    void alchemistMixesTwoPotionsOnce() {
        Game.player().m_9236_().m_46597_(CAULDRON, Blocks.f_50256_.m_49966_());
        ServerPlayer plain = Game.newPlayer("MixPlain");
        hold(plain);
        assertFalse(useCauldron(plain).isCanceled(), "without the Mixtures feature the cauldron acts as usual");

        ServerPlayer alchemist = Game.newPlayer("MixAlchemist");
        Game.as(alchemist, "pathcraft character MixAlchemist build human alchemist 1");
        hold(alchemist);
        assertTrue(useCauldron(alchemist).isCanceled());
        assertTrue(alchemist.m_21206_().m_41619_(), "the off-hand potion is used");
        // Two potions held and one potion left means the pair became a single item.
        assertEquals(1, alchemist.m_150109_().m_18947_(Items.f_42589_), "two potions make one");
        ItemStack mixed = alchemist.m_150109_().f_35974_.stream()
                .filter(s -> s.m_150930_(Items.f_42589_)).findFirst().orElseThrow();
        assertTrue(Mixtures.mixture(mixed));
        assertEquals(2, PotionUtils.m_43547_(mixed).size(), "speed and strength both ride the mixture");
        assertEquals(1, alchemist.m_150109_().m_18947_(Items.f_42590_), "one bottle comes back");

        // A copy of the mixture goes in the main hand and a fresh potion in the off hand, so the
        // only difference from the first mix is that one potion is already a mixture.
        alchemist.m_21008_(InteractionHand.MAIN_HAND, mixed.m_41777_());
        alchemist.m_21008_(InteractionHand.OFF_HAND, potion(new MobEffectInstance(MobEffects.f_19600_, 900)));
        useCauldron(alchemist);
        // "ixture" matches the message whether the word starts with a capital or not.
        assertTrue(alchemist.actionBar.getString().contains("ixture"), alchemist.actionBar.getString());
        assertEquals(1, alchemist.m_21205_().m_41613_(), "a mixture is not mixed again");
    }
}
