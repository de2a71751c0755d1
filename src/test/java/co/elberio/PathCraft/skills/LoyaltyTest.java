/*
 * Tames a horse to a level 20 ranger by writing Tame and Owner into its saved data, sets attribute
 * f_22279_ to 0.3, binds it with Loyalty.bind, adds effect f_19597_, and reports it dead with
 * Loyalty.died. Loyalty.tick then runs at a game time RETURN_TICKS ahead with an owner lookup that
 * always answers the ranger. The loyal horse found beside the ranger must read 0.3 again, without
 * the effect it died with.
 */
package co.elberio.PathCraft.skills;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.elberio.PathCraft.Game;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import org.junit.jupiter.api.Test;

/** A loyal animal that dies comes back to its owner as it was. */
class LoyaltyTest {

    @Test
    void aLoyalHorseReturnsWithItsOwnSpeed() {
        ServerPlayer ranger = Game.newPlayer("HorseRanger");
        Game.as(ranger, "pathcraft character HorseRanger build human ranger 20");
        ranger.m_6034_(13000.5, 64, 0.5);
        ServerLevel level = (ServerLevel) ranger.m_9236_();
        AbstractHorse horse = (AbstractHorse) EntityType.m_20632_("horse").orElseThrow().m_20615_(level);
        // Saving the horse to a tag, editing it and loading it back sets the tame flag and owner
        // UUID without taming it in play.
        CompoundTag tamed = horse.m_20240_(new CompoundTag());
        tamed.m_128379_("Tame", true);
        tamed.m_128362_("Owner", ranger.m_20148_());
        horse.m_20258_(tamed);
        horse.m_21051_(Attributes.f_22279_).m_22100_(0.3);
        assertTrue(Loyalty.bind(ranger, horse));
        horse.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 600));
        assertTrue(Loyalty.died(level, horse));
        // Giving the current time plus RETURN_TICKS makes the return due at once, with no ticks
        // waited.
        Loyalty.tick(level.m_7654_(), level.m_46467_() + Loyalty.RETURN_TICKS, id -> ranger);
        // Looks in a box around the ranger grown by 2 for horses that Loyalty::loyal accepts and
        // takes the first; an empty result throws here.
        AbstractHorse back = level.m_6443_(AbstractHorse.class, ranger.m_20191_().m_82400_(2), Loyalty::loyal).get(0);
        assertEquals(0.3, back.m_21133_(Attributes.f_22279_), 1e-9, "its own speed, without the slowness it died with");
        back.m_146870_();
    }
}
