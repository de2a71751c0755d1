/*
 * Runs party commands through Game.as and matches substrings of the replies read with Game.text.
 * The first test forms a two-member party, gathers all three players at one spot, and has the
 * leader strike a zombie until it dies; the member's XP must rise and the outsider's must not. The
 * second test walks the refusals (no invite, self-invite, kick by a non-leader) and a leader
 * hand-over. Both tests end with disband so the parties made here do not remain for other tests.
 */
package co.elberio.PathCraft.party;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.elberio.PathCraft.Game;
import co.elberio.PathCraft.character.CharacterEvents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

/** Party commands, the roster and XP shared with members near a kill. */
class PartyTest {

    @Test
    void inviteAcceptListAndSharedKillXp() {
        ServerPlayer lead = Game.newPlayer("PartyLead");
        ServerPlayer mate = Game.newPlayer("PartyMate");
        ServerPlayer loner = Game.newPlayer("PartyLoner");
        Game.as(lead, "pathcraft character PartyLead build human fighter 3");
        Game.as(mate, "pathcraft character PartyMate build human cleric 3");
        Game.as(loner, "pathcraft character PartyLoner build human rogue 3");
        assertTrue(Game.text(Game.as(lead, "pathcraft party invite PartyMate")).contains("You invited PartyMate"));
        assertTrue(Game.text(Game.as(mate, "pathcraft party accept")).contains("PartyMate joined the party"));
        String list = Game.text(Game.as(lead, "pathcraft party list"));
        // The list shows the member count over the cap ("Party (2/"), marks the leader with ★ and
        // names each member.
        assertTrue(list.contains("Party (2/") && list.contains("PartyLead ★") && list.contains("PartyMate"), list);

        // All three stand on the same point, so the loner is as near the kill as the mate and
        // party membership is the only difference between them.
        for (ServerPlayer p : new ServerPlayer[] {lead, mate, loner}) p.m_6034_(1200.5, 64, 0.5);
        // Baselines are taken before the fight, since the characters may already carry XP from
        // their build.
        long mateXp = CharacterEvents.of(mate).xp();
        long lonerXp = CharacterEvents.of(loner).xp();
        Zombie zombie = EntityType.f_20501_.m_20615_(lead.m_9236_());
        zombie.m_6034_(lead.m_20185_() + 1, lead.m_20186_(), lead.m_20189_());
        lead.m_9236_().m_7967_(zombie);
        // At most 40 rounds of m_5706_ with 11 ticks after each, stopping once the zombie is no
        // longer alive; if 40 rounds are not enough, the next assertion fails.
        for (int i = 0; i < 40 && zombie.m_6084_(); i++) {
            lead.m_5706_(zombie);
            Game.session().tick(11);
        }
        assertFalse(zombie.m_6084_());
        assertTrue(CharacterEvents.of(mate).xp() > mateXp, "a member near the kill shares its XP");
        assertEquals(lonerXp, CharacterEvents.of(loner).xp(), "a bystander outside the party gets none");
        Game.as(lead, "pathcraft party disband");
        // The loner never joined, so this leave is a cleanup call whose reply is not checked.
        Game.as(loner, "pathcraft party leave");
    }

    @Test
    void leaderOnlyActionsAndMissingInvites() {
        ServerPlayer lead = Game.newPlayer("PartyBoss");
        ServerPlayer mate = Game.newPlayer("PartyHand");
        // With nothing pending, accept is refused before any party exists.
        assertTrue(Game.text(Game.as(mate, "pathcraft party accept")).contains("You have no invite"));
        assertTrue(Game.text(Game.as(lead, "pathcraft party invite PartyBoss")).contains("yourself"));
        Game.as(lead, "pathcraft party invite PartyHand");
        Game.as(mate, "pathcraft party accept");
        // Kick is refused by the caller's role: PartyHand cannot kick while PartyBoss leads.
        assertTrue(Game.text(Game.as(mate, "pathcraft party kick PartyBoss")).contains("Only the leader"));
        assertTrue(Game.text(Game.as(lead, "pathcraft party leader PartyHand")).contains("PartyHand now leads"));
        // After the hand-over, the same kick by the same player succeeds against the old leader.
        assertTrue(Game.text(Game.as(mate, "pathcraft party kick PartyBoss")).contains("PartyBoss was removed"));
        // The kicked player is left in no party at all.
        assertTrue(Game.text(Game.as(lead, "pathcraft party list")).contains("not in a party"));
        Game.as(mate, "pathcraft party disband");
    }
}
