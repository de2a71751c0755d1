package co.elberio.PathCraft.paladin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import co.elberio.PathCraft.character.CharacterActions;
import co.elberio.PathCraft.spell.CastTest;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.Test;

/** J22: the SMITE action against evil, and what a fall from the code of conduct takes away. */
class PaladinTest {

    private static CharacterActions.Result smite(ServerPlayer p) {
        return CharacterActions.handle(p, CharacterActions.Action.SMITE, new CompoundTag());
    }

    @Test
    void smiteTakesOnlyAnEvilTargetAndLendsItsBonusAgainstIt() {
        ServerPlayer p = CastTest.caster("Smiter", 11000, "human paladin 1");
        LivingEntity creeper = CastTest.creeperAt(p, 4);
        assertEquals(List.of("That creature is not evil."), smite(p).messages());
        creeper.m_146870_();
        assertEquals(List.of("No target to smite."), smite(p).messages());

        LivingEntity zombie = EntityType.f_20501_.m_20615_(p.m_9236_());
        zombie.m_6034_(p.m_20185_(), p.m_20186_(), p.m_20189_() + 4);
        p.m_9236_().m_7967_(zombie);
        assertTrue(smite(p).ok());
        Smite.Bonus bonus = Smite.against(p, zombie);
        assertTrue(bonus.attack() > 0, "Charisma onto the roll");
        assertEquals(2.0, bonus.flat(), "class level 1, doubled against the undead");
        LivingEntity other = CastTest.creeperAt(p, 8);
        assertEquals(Smite.Bonus.NONE, Smite.against(p, other), "only the smitten target");
        zombie.m_146870_();
        other.m_146870_();
    }

    @Test
    void aFallenPaladinCannotSmite() {
        ServerPlayer p = CastTest.caster("Oathbreaker", 11100, "human paladin 1");
        Fallen.fall(p, "pathcraft:paladin", "pathcraft.code.paladin.innocent");
        assertTrue(Fallen.is(p, "pathcraft:paladin"));
        assertEquals(List.of("You cannot smite."), smite(p).messages());
    }
}
