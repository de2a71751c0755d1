/*
 * Checks combat rules by reading what the mod reports back. Most tests place players far apart on
 * the first coordinate so that they don't meet the other tests' players, then spawn a zombie one
 * step away with zombieNear. attackShown swings at the target and parses the signed attack bonus
 * out of the chat lines the swing produced. Tests that call attackShown first handle a
 * FeedbackSettingsPacket as if fighter had sent it. Other tests compare health or effect values
 * before and after a hazard, a poison or a bleed.
 */
package co.elberio.PathCraft.combat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import co.elberio.PathCraft.Game;
import co.elberio.PathCraft.network.FeedbackSettingsPacket;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import org.junit.jupiter.api.Test;

/** Weapon hits become attack rolls against AC, flanking adds to them, hazards and effects are saved against. */
class CombatTest {

    /**
     * Spawns the zombie at the player's height, offset by dx in the first coordinate only; the
     * flanking test relies on this line when it puts the ally one step further along it.
     */
    private static Zombie zombieNear(ServerPlayer player, double dx) {
        Zombie zombie = EntityType.f_20501_.m_20615_(player.m_9236_());
        zombie.m_6034_(player.m_20185_() + dx, player.m_20186_(), player.m_20189_());
        player.m_9236_().m_7967_(zombie);
        return zombie;
    }

    /** The attack bonus the hit breakdown shows for this swing. */
    private static String attackShown(ServerPlayer player, Mob target) {
        // Counting the chat first means only lines from this swing are searched, so an earlier
        // swing's breakdown can't match and return a stale bonus.
        int seen = player.chat.size();
        player.m_5706_(target);
        // Twenty ticks give the swing time to be resolved and reported before the lines are read.
        Game.session().tick(20);
        String lines = Game.text(player.chat.subList(seen, player.chat.size()).stream().map(c -> c.getString()).toList());
        // The sign is required, so the captured group reads like "+9" and not "9"; a line such as
        // "hits Zombie: chance 0.55, attack +9 vs AC" yields "+9".
        Matcher m = Pattern.compile("hits .*: chance [0-9.]+, attack ([+-][0-9.]+) vs AC").matcher(lines);
        assertTrue(m.find(), "no attack roll shown: " + lines);
        return m.group(1);
    }

    @Test
    void hitsRollAgainstAcAndFlankingAddsToThem() {
        ServerPlayer fighter = Game.newPlayer("CombatFighter");
        ServerPlayer mate = Game.newPlayer("CombatMate");
        Game.as(fighter, "pathcraft character CombatFighter build human fighter 5");
        Game.as(mate, "pathcraft character CombatMate build human fighter 1");
        // Handled directly as a play-to-server packet from fighter, with no network in between;
        // attackShown reads chat, and both tests that call it send this first.
        FeedbackSettingsPacket.handle(new FeedbackSettingsPacket(false, true),
                () -> new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, fighter));
        // The invite and accept put mate in fighter's party, which is what makes mate an ally for
        // flanking.
        Game.as(fighter, "pathcraft party invite CombatMate");
        Game.as(mate, "pathcraft party accept");
        fighter.m_6034_(1100.5, 64, 0.5); // away from the other tests' players
        mate.m_6034_(1100.5, 64, 0.5);
        Zombie zombie = zombieNear(fighter, 1);
        // Fighter 5 has BAB 5 and, per the message, Strength 4, so 5 + 4 gives +9 with no ally
        // placed yet.
        assertEquals("+9", attackShown(fighter, zombie), "BAB 5 and Strength 4 against the zombie's AC");

        // Fighter stands at the zombie's position minus 1 on the first coordinate, and mate now
        // stands at plus 1, on the opposite side, so the bonus rises by 2 to +11.
        mate.m_6034_(zombie.m_20185_() + 1, zombie.m_20186_(), zombie.m_20189_());
        assertEquals("+11", attackShown(fighter, zombie), "an ally on the far side flanks: +2");
        // Moving mate to the zombie's side on the other horizontal coordinate breaks the
        // opposite-side line, so the bonus falls back to +9.
        mate.m_6034_(zombie.m_20185_(), zombie.m_20186_(), zombie.m_20189_() + 1);
        assertEquals("+9", attackShown(fighter, zombie), "an ally at the side does not");
        // Disbanding keeps the party from carrying over to later uses of these players.
        Game.as(fighter, "pathcraft party disband");
    }

    @Test
    void hazardDamageIsHalvedBySavesForCharacters() {
        // A damage source is built straight from the registry key, so the hit counts as a
        // lightning bolt without spawning one.
        DamageSource lightning = new DamageSource(ResourceKey.m_135785_(Registries.f_268580_,
                new ResourceLocation("minecraft", "lightning_bolt")));
        ServerPlayer plain = Game.newPlayer("HazardPlain");
        ServerPlayer rogue = Game.newPlayer("HazardRogue");
        Game.as(rogue, "pathcraft character HazardRogue build elf rogue 10");
        float plainBefore = plain.m_21223_();
        plain.m_6469_(lightning, 6F);
        // A player with no character takes the full 6, which gives the baseline for the rogue
        // below.
        assertEquals(6F, plainBefore - plain.m_21223_(), 1e-4);
        float rogueBefore = rogue.m_21223_();
        rogue.m_6469_(lightning, 6F);
        float taken = rogueBefore - rogue.m_21223_();
        assertTrue(taken < 6F, "a Reflex save (and evasion) cuts the bolt: " + taken);
    }

    @Test
    void anOperatorsPoisonIsSavedAgainst() {
        ServerPlayer fighter = Game.newPlayer("PoisonFighter");
        Game.as(fighter, "pathcraft character PoisonFighter build dwarf fighter 10");
        Game.as(fighter, "effect give @s minecraft:poison 30");
        MobEffectInstance poison = fighter.m_21124_(MobEffects.f_19614_);
        assertEquals(0, poison.m_19564_(), "30 is the seconds, not the amplifier");
        // 30 seconds at 20 ticks each is 600 ticks; a duration above 0 but under 600 shows that
        // the save shortened the effect without removing it.
        assertTrue(poison.m_19557_() > 0 && poison.m_19557_() < 600, "a Fortitude save shortens the 30 seconds: " + poison.m_19557_());
    }

    @Test
    void powerAttackStepsUpWhenBabReachesFour() {
        ServerPlayer fighter = Game.newPlayer("PowerFighter");
        Game.as(fighter, "pathcraft character PowerFighter build human fighter 4");
        FeedbackSettingsPacket.handle(new FeedbackSettingsPacket(false, true),
                () -> new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, fighter));
        fighter.m_6034_(1200.5, 64, 0.5);
        Zombie zombie = zombieNear(fighter, 1);
        // BAB 4 plus the same Strength 4 as in the first test gives +8 before power attack.
        assertEquals("+8", attackShown(fighter, zombie));
        Game.as(fighter, "pathcraft toggle power_attack on");
        // At BAB 4 power attack costs 2, so +8 becomes +6.
        assertEquals("+6", attackShown(fighter, zombie), "BAB 4: -2 to hit");
    }

    @Test
    void wornArmourCountsTowardAc() {
        ServerPlayer fighter = Game.newPlayer("ArmourFighter");
        Game.as(fighter, "pathcraft character ArmourFighter build human fighter 1");
        // With nothing worn the sheet shows the armour part as +0, which is the baseline for the
        // chestplate.
        assertTrue(Game.text(Game.as(fighter, "pathcraft character ArmourFighter show")).contains("(armor +0)"));
        // The chest slot is filled directly, so the next show must pick up worn equipment without
        // any command.
        fighter.m_8061_(EquipmentSlot.CHEST, new ItemStack(Items.f_42469_));
        String shown = Game.text(Game.as(fighter, "pathcraft character ArmourFighter show"));
        assertTrue(shown.contains("(armor +1)"), "an iron chestplate's 6 points: " + shown);
    }

    @Test
    void aWoundReopenedBeforeItsLastTickBleedsOnce() {
        ServerPlayer rogue = Game.newPlayer("BleedRogue");
        rogue.m_6034_(1300.5, 64, 0.5);
        Zombie zombie = zombieNear(rogue, 1);
        ServerLevel level = (ServerLevel) zombie.m_9236_();
        // Going by the tick comment below, the wound hits every 40 ticks and lapses at 50; the
        // second call reopens it while its next hit is still pending.
        Bleeding.start(level, rogue, zombie, 1, 40, 50);
        Game.session().tick(60); // hit at 40; lapsed at 50, its next tick still due at 80
        Bleeding.start(level, rogue, zombie, 1, 40, 200);
        float before = zombie.m_21223_();
        // Ninety ticks run from tick 60 to 150, a window that holds the hits due at 80 and 120 but
        // not 160; one loop of 1 per hit gives 2, and a doubled loop would give 4.
        Game.session().tick(90);
        assertEquals(2F, before - zombie.m_21223_(), 1e-4, "one loop: hits at 80 and 120 only");
        // The zombie is removed so it does not stay in the shared world for later tests.
        zombie.m_146870_();
    }
}
