/*
 * Checks how CatchKind sorts a caught item id into fish, treasure or junk, with an enchanted flag
 * that raises a stack to treasure, and how a whole catch reduces to its best kind.
 */
package co.elberio.PathCraft.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;

import co.elberio.PathCraft.rules.CatchKind.Kind;

import java.util.List;

import org.junit.jupiter.api.Test;

class CatchKindTest {

    @Test
    void stacksSortAsTheFishingTableDoes() {
        assertEquals(Kind.FISH, CatchKind.of("minecraft:cod", false));
        assertEquals(Kind.TREASURE, CatchKind.of("minecraft:name_tag", false));
        assertEquals(Kind.JUNK, CatchKind.of("minecraft:leather_boots", false));
        // An empty id falls through to JUNK rather than failing.
        assertEquals(Kind.JUNK, CatchKind.of("", false));
    }

    @Test
    void anEnchantedStackIsTreasure() {
        // A plain rod is junk; the enchanted one comes from the treasure pool.
        assertEquals(Kind.JUNK, CatchKind.of("minecraft:fishing_rod", false));
        assertEquals(Kind.TREASURE, CatchKind.of("minecraft:fishing_rod", true));
    }

    @Test
    void aCatchReportsItsBestKind() {
        // Order in the list does not matter: TREASURE outranks FISH, FISH outranks JUNK, and an
        // empty list gives NOTHING.
        assertEquals(Kind.TREASURE, CatchKind.of(List.of(Kind.JUNK, Kind.TREASURE, Kind.FISH)));
        assertEquals(Kind.FISH, CatchKind.of(List.of(Kind.FISH, Kind.JUNK)));
        assertEquals(Kind.NOTHING, CatchKind.of(List.of()));
    }
}
