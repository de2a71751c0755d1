/*
 * Checks Bearing's wording: compass turns an x/z offset into one of eight directions or "here",
 * dropping the smaller part when it is under half the larger, and vertical speaks only beyond 3
 * blocks.
 */
package co.elberio.PathCraft.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class BearingTest {

    @Test
    void compassNamesTheWayAcrossTheGround() {
        // North is negative z, east positive x.
        assertEquals("north", Bearing.compass(0, -5));
        assertEquals("west", Bearing.compass(-5, 0));
        assertEquals("here", Bearing.compass(0, 0));
    }

    @Test
    void compassDropsAPartLessThanHalfTheOther() {
        assertEquals("east", Bearing.compass(10, -4));
        // Half of 10 is 5, so -5 keeps the north part, while -4 in the line above falls under half
        // and is dropped.
        assertEquals("north-east", Bearing.compass(10, -5));
        assertEquals("south-west", Bearing.compass(-6, 10));
    }

    @Test
    void verticalSpeaksOnlyPastThreeBlocks() {
        // Exactly 3 in either direction is still silent; 4 is the first value that gets a word.
        assertEquals("", Bearing.vertical(3));
        assertEquals("", Bearing.vertical(-3));
        assertEquals("above", Bearing.vertical(4));
        assertEquals("below", Bearing.vertical(-4));
    }
}
