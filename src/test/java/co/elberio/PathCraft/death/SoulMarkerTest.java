/*
 * Checks soul markers. A caster killed at x 10000 sees a marker there with its time left. Markers
 * put straight into SoulMarkers stop showing to readers once their expiry tick passes, but leave
 * storage only when the periodic sweep runs, and the sweep keeps raised ones.
 */
package co.elberio.PathCraft.death;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import co.elberio.PathCraft.Game;
import co.elberio.PathCraft.spell.CastTest;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** A character's death leaves a soul marker; expired markers are swept, raised ones stay. */
class SoulMarkerTest {

    @Test
    void deathLeavesAMarkerTheMarkerCommandFinds() {
        // The marker line below expects x 10000, the value passed here.
        ServerPlayer p = CastTest.caster("Fallen", 10000, "human fighter 1");
        assertTrue(Game.text(Game.as(p, "pathcraft marker")).contains("You have no soul marker"));
        p.m_6469_(p.m_269291_().m_269264_(), 1000.0F);
        // A day at 1200 ticks a minute is 20 minutes; the pattern also takes 19 for the time
        // already gone by.
        String where = Game.text(Game.as(p, "pathcraft marker"));
        // A day (24000 ticks) to come back, shown in whole minutes.
        assertTrue(where.matches("Your soul marker: 10000 64 7300 in minecraft:overworld, (19|20) min left"), where);
    }

    @Test
    void expiredMarkersArePrunedByTheSweepButRaisedOnesStay() {
        MinecraftServer server = Game.session().server;
        SoulMarkers markers = SoulMarkers.get(server);
        // Both markers expire at now + 40, so after 60 ticks they are past expiry, while the
        // 200-tick sweep has not yet cleared the gone one.
        long now = server.m_129783_().m_46467_();
        UUID gone = UUID.randomUUID();
        UUID raised = UUID.randomUUID();
        // The two markers differ only in the last argument, the raised flag.
        markers.put(new SoulMarkers.Marker(gone, "gone", "minecraft:overworld", new BlockPos(0, 64, 0), now + 40, "test", false));
        markers.put(new SoulMarkers.Marker(raised, "raised", "minecraft:overworld", new BlockPos(0, 64, 0), now + 40, "test", true));
        Game.session().tick(60);
        assertTrue(markers.of(gone, now + 60).isEmpty(), "expired for readers at once");
        assertTrue(markers.ofAnyTime(gone).isPresent(), "kept until the next sweep");
        Game.session().tick(200); // the sweep runs every 200 ticks
        assertTrue(markers.ofAnyTime(gone).isEmpty());
        assertEquals(true, markers.ofAnyTime(raised).orElseThrow().raised(), "an opened grave waits for its owner");
        // Removed by hand, since the sweep keeps raised markers and this one would outlive the
        // test.
        markers.remove(raised);
    }
}
