/*
 * Checks TravelRules' pure helpers: index cycling, place keys and the direction angle derived from
 * a traveller and a place, the arrival offset, ally and attunement counts, name cleaning, and the
 * Nether scale.
 */
package co.elberio.PathCraft.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class TravelRulesTest {

    @Test
    void nextCyclesAndStartsFromMissing() {
        // -1 means no current index and starts at 0; otherwise the index steps up by one and
        // wraps, so 2 of 3 returns to 0.
        assertEquals(0, TravelRules.next(-1, 3));
        assertEquals(2, TravelRules.next(1, 3));
        assertEquals(0, TravelRules.next(2, 3));
    }

    @Test
    void directionIsFixedByTravellerAndPlace() {
        UUID a = new UUID(1, 2);
        long here = TravelRules.placeKey("minecraft:overworld", 10, 64, -3);
        // The same UUID and place key give the same angle, changing either the UUID or one
        // coordinate changes it, and the angle stays in [0, 2π).
        double angle = TravelRules.direction(a, here);
        assertEquals(angle, TravelRules.direction(a, TravelRules.placeKey("minecraft:overworld", 10, 64, -3)));
        assertTrue(angle >= 0 && angle < 2 * Math.PI);
        assertNotEquals(angle, TravelRules.direction(new UUID(1, 3), here));
        assertNotEquals(angle, TravelRules.direction(a, TravelRules.placeKey("minecraft:overworld", 11, 64, -3)));
    }

    @Test
    void placeKeyTellsDimensionsApart() {
        assertNotEquals(TravelRules.placeKey("minecraft:overworld", 0, 64, 0),
                TravelRules.placeKey("minecraft:the_nether", 0, 64, 0));
    }

    @Test
    void onlyAnotherCastersPlaceWithoutExactIsShifted() {
        // If either argument is true there is no shift; only both false gives a positive offset.
        assertEquals(0, TravelRules.arrivalOffset(true, false));
        assertEquals(0, TravelRules.arrivalOffset(false, true));
        assertTrue(TravelRules.arrivalOffset(false, false) > 0);
    }

    @Test
    void alliesAndAttunementsGrowWithCasterLevel() {
        // allies gives 3 for (10, 3), but 0 when the first argument is 2 or the second is 0;
        // attunementLimit returns its input for 0 and 5.
        assertEquals(3, TravelRules.allies(10, 3));
        assertEquals(0, TravelRules.allies(2, 3));
        assertEquals(0, TravelRules.allies(10, 0));
        assertEquals(0, TravelRules.attunementLimit(0));
        assertEquals(5, TravelRules.attunementLimit(5));
    }

    @Test
    void cleanNameTidiesOrRefuses() {
        assertEquals("Old Mill", TravelRules.cleanName("  Old   Mill "));
        // Slashes, colons and § are removed, ends trimmed and inner runs of spaces collapsed to
        // one; a name with nothing left comes back as "", and long names are cut to 32 characters.
        assertEquals("Camp 2", TravelRules.cleanName("Camp/: 2§"));
        assertEquals("", TravelRules.cleanName(" /:; "));
        assertEquals(32, TravelRules.cleanName("x".repeat(40)).length());
    }

    @Test
    void netherScalesByEightRoundingDown() {
        // Rounds toward negative infinity: -12 / 8 = -1.5 becomes -2 and 100 / 8 = 12.5 becomes
        // 12; going back multiplies, -12 * 8 = -96.
        assertEquals(-2, TravelRules.toNether(-12));
        assertEquals(12, TravelRules.toNether(100));
        assertEquals(-96, TravelRules.toOverworld(-12));
    }
}
