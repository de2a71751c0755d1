/*
 * Drives the paladin's SMITE through CharacterActions.handle and reads either its messages or its
 * ok flag. The first test walks target choice: a creeper is refused as not evil, discarding it
 * leaves no target, and a zombie four blocks out is accepted, after which Smite.against gives that
 * zombie a bonus and any other mob NONE. The second test kills a grown cow and then a calf with
 * magic damage; the calf alone makes the paladin fallen, which also blocks SMITE. A cleric's
 * Atonement.atone then needs payment in the cleric's own inventory, takes it and clears the fall.
 */
package co.elberio.PathCraft.paladin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import co.elberio.PathCraft.character.CharacterActions;
import co.elberio.PathCraft.spell.CastTest;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** The SMITE action against evil, and what a fall from the code of conduct takes away. */
class PaladinTest {

    /**
     * Each call passes a new, empty CompoundTag; the action needs no extra data here.
     */
    private static CharacterActions.Result smite(ServerPlayer p) {
        return CharacterActions.handle(p, CharacterActions.Action.SMITE, new CompoundTag());
    }

    @Test
    void smiteTakesOnlyAnEvilTargetAndLendsItsBonusAgainstIt() {
        ServerPlayer p = CastTest.caster("Smiter", 11000, "human paladin 1");
        LivingEntity creeper = CastTest.creeperAt(p, 4);
        // Whole message lists are compared, so any extra message fails the check.
        assertEquals(List.of("That creature is not evil."), smite(p).messages());
        creeper.m_146870_();
        assertEquals(List.of("No target to smite."), smite(p).messages());

        LivingEntity zombie = EntityType.f_20501_.m_20615_(p.m_9236_());
        // Four blocks along z, the spot the discarded creeper held, so the zombie is where a
        // target is looked for.
        zombie.m_6034_(p.m_20185_(), p.m_20186_(), p.m_20189_() + 4);
        p.m_9236_().m_7967_(zombie);
        assertTrue(smite(p).ok());
        Smite.Bonus bonus = Smite.against(p, zombie);
        assertTrue(bonus.attack() > 0, "Charisma onto the roll");
        // Worked through: paladin class level 1 gives a flat 1, doubled against undead to 2.0.
        assertEquals(2.0, bonus.flat(), "class level 1, doubled against the undead");
        LivingEntity other = CastTest.creeperAt(p, 8);
        // The bonus is tied to the target SMITE took, so the creeper at eight blocks gets NONE
        // even while a smite is active.
        assertEquals(Smite.Bonus.NONE, Smite.against(p, other), "only the smitten target");
        zombie.m_146870_();
        other.m_146870_();
    }

    @Test
    void killingAnAnimalBabyBreaksAurelsAnathemaAndAtonementEndsTheFall() {
        ServerPlayer p = CastTest.caster("Calfslayer", 11200, "human paladin 1");
        // The adult goes first, so the check after it shows a grown cow's death leaves the paladin
        // standing and the calf's death alone causes the fall.
        for (boolean baby : new boolean[] {false, true}) {
            Animal cow = (Animal) ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("minecraft", "cow")).m_20615_(p.m_9236_());
            cow.m_6863_(baby);
            cow.m_6034_(p.m_20185_(), p.m_20186_(), p.m_20189_() + 2);
            p.m_9236_().m_7967_(cow);
            cow.m_6469_(p.m_269291_().m_269104_(p, p), 100F); // magic: no attack roll to miss
            assertEquals(0F, cow.m_21223_(), "the cow died");
            assertEquals(baby, Fallen.is(p, "pathcraft:paladin"), baby ? "a calf is an innocent" : "a grown cow is not");
        }
        assertEquals("pathcraft.deity.pathcraft.aurel.anathema.harm_innocents",
                co.elberio.PathCraft.character.CharacterEvents.of(p).fallen().get("pathcraft:paladin"));
        assertEquals(List.of("You cannot smite."), smite(p).messages());

        ServerPlayer priest = CastTest.caster("Confessor", 11300, "human cleric 9");
        Item gold = ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", "gold_ingot"));
        // The priest holds no gold yet, so the result is NO_MATERIAL and the next line confirms
        // the fall stays.
        assertEquals(Atonement.Result.NO_MATERIAL, Atonement.atone(priest, p, gold, 5));
        assertTrue(Fallen.is(p, "pathcraft:paladin"), "nothing restored unpaid");
        // Six ingots, one more than the cost, so the count left afterwards proves exactly five
        // were taken: 6 - 5 = 1.
        priest.m_150109_().m_36054_(new ItemStack(gold, 6));
        assertEquals(Atonement.Result.DONE, Atonement.atone(priest, p, gold, 5));
        assertFalse(Fallen.is(p, "pathcraft:paladin"));
        assertEquals(1, priest.m_150109_().m_18947_(gold), "five ingots paid");
        // Getting "No target to smite." instead of "You cannot smite." shows the check has moved
        // past the fall to finding a target.
        assertEquals(List.of("No target to smite."), smite(p).messages(), "the power is back");
        // With the fall cleared there is nothing left to atone for, so the same call returns
        // NOBODY.
        assertEquals(Atonement.Result.NOBODY, Atonement.atone(priest, p, gold, 5));
    }
}
