/*
 * Checks the Intimidate action end to end. An untrained player is refused. A level 20 barbarian's
 * shout, sent through the same packet handler a client's packet uses, frightens a zombie nearby.
 * While frightened, the zombie drops any target it is given; once the fear runs out, it takes
 * targets again.
 */
package co.elberio.PathCraft.aggro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.elberio.PathCraft.Game;
import co.elberio.PathCraft.character.CharacterActions;
import co.elberio.PathCraft.network.CharacterActionPacket;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import org.junit.jupiter.api.Test;

/** An Intimidate shout (INTIMIDATE action) frightens weak foes nearby: they flee and refuse targets. */
class FearTest {

    /**
     * Calls CharacterActionPacket.handle with a server-bound context, as an incoming packet would,
     * then ticks once so the caller reads the world a tick after the shout.
     */
    private static void shout(ServerPlayer player) {
        CharacterActionPacket.handle(new CharacterActionPacket(CharacterActions.Action.INTIMIDATE, new CompoundTag()),
                () -> new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, player));
        Game.session().tick(1);
    }

    @Test
    void shoutFrightensAndFrightenedMobsRefuseTargets() {
        ServerPlayer novice = Game.newPlayer("FearNovice");
        // A fresh player with no build has no rank in Intimidate, so the direct call returns a
        // failed result whose messages name the missing skill.
        CharacterActions.Result untrained = CharacterActions.handle(novice, CharacterActions.Action.INTIMIDATE, new CompoundTag());
        assertFalse(untrained.ok());
        assertTrue(String.join(" ", untrained.messages()).contains("no rank in Intimidate"));

        ServerPlayer barbarian = Game.newPlayer("FearBarbarian");
        Game.as(barbarian, "pathcraft character FearBarbarian build human barbarian 20");
        barbarian.m_6034_(13100.5, 64, 0.5);
        Zombie zombie = EntityType.f_20501_.m_20615_(barbarian.m_9236_());
        // The zombie stands at the barbarian's x and height, 4 blocks away along z.
        zombie.m_6034_(13100.5, 64, 4.5);
        barbarian.m_9236_().m_7967_(zombie);
        shout(barbarian);
        assertTrue(Aggro.frightened(zombie), "the shout puts the zombie to flight");
        zombie.m_6710_(barbarian);
        assertNull(zombie.m_5448_(), "a fleeing mob takes no target");
        // 20 * 30 ticks is 30 seconds at 20 ticks a second; after that the zombie is no longer
        // frightened and accepts the barbarian as its target.
        Game.session().tick(20 * 30);
        assertFalse(Aggro.frightened(zombie), "the fear wears off");
        zombie.m_6710_(barbarian);
        assertEquals(barbarian, zombie.m_5448_());
        zombie.m_146870_();
    }
}
