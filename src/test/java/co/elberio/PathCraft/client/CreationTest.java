/*
 * Checks character creation from two sides. On the client, the creator opened with the character
 * key steps through its pages and sends CREATE. On the server, CREATE runs SheetNbt data through
 * the checks and either stores the sheet or refuses with messages. toReview() walks the creator to
 * its last page by taking every recommended choice, and pools() reads the skill rank counters off
 * the skill page. One test changes intelligence after spending ranks, to show that only
 * adventuring ranks are given back.
 */
package co.elberio.PathCraft.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.IntStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import co.elberio.PathCraft.Game;
import co.elberio.PathCraft.character.CharacterActions;
import co.elberio.PathCraft.character.CharacterActions.Action;
import co.elberio.PathCraft.character.CharacterEvents;
import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.character.SheetNbt;
import co.elberio.PathCraft.data.PathCraftData;
import co.elberio.PathCraft.model.CharacterSheet;
import co.elberio.PathCraft.model.QuickBuild;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.client.ClientControl;

/** The creator (C key) -> CharacterActionPacket CREATE -> CharacterService.setSheet with validation. */
class CreationTest {

    /**
     * Makes Create-prefixed players leave, walking a copy because leaving changes the list.
     */
    @AfterEach
    void leave() {
        var server = Game.session().server;
        for (ServerPlayer q : java.util.List.copyOf(server.m_6846_().m_11314_())) {
            if (q.m_36316_().getName().startsWith("Create")) server.leavePlayer(q);
        }
    }

    @Test
    void theCreatorMakesALevelOneCharacter() {
        ServerPlayer p = Game.newPlayer("CreateMaker");
        AsClient.run(p, () -> {
            assertTrue(ClientControl.pressKey("character"));
            assertTrue(Minecraft.m_91087_().f_91080_ instanceof CreationScreen);
            toReview();
            // On success, the creator gives way to the character screen, and the new sheet is
            // level 1.
            assertTrue(ClientControl.click("Create Character"), String.join("\n", ClientControl.printScreen()));
            Game.session().tick(2);
            assertTrue(CharacterEvents.of(p).hasSheet());
            assertEquals(1, CharacterEvents.of(p).sheet().level());
            assertTrue(Minecraft.m_91087_().f_91080_ instanceof CharacterScreen);
        });
    }

    @Test
    void loweringIntelligenceShedsOnlyAdventuringRanks() {
        ServerPlayer p = Game.newPlayer("CreatePrune");
        AsClient.run(p, () -> {
            ClientControl.pressKey("character");
            // Picks Elf and Fighter and the recommended choices on the next two pages, ending on
            // the skill page.
            for (String label : List.of("Elf", "Next", "Fighter", "Next", "Recommended", "Next", "Recommended")) {
                ClientControl.click(label);
            }
            // one more trade rank, so a trade skill is the last ranked
            for (int i = 0; i < 12; i++) ClientControl.scroll(-1);
            assertTrue(ClientControl.click("(trade): 0"));
            for (int i = 0; i < 12; i++) ClientControl.scroll(1);
            int[] before = pools();
            ClientControl.click("Back");
            // Finds the INT: 10 entry on the previous page and clicks it with button 1, which
            // lowers intelligence by a step.
            var intelligence = ClientControl.renderScreen().drawn().stream()
                    .filter(d -> d.text().startsWith("INT: 10")).findFirst().orElseThrow();
            ClientControl.clickAt(intelligence.x() + 2, intelligence.y() + 4, 1);
            ClientControl.click("Next");
            // Returning to the skills, adventuring spent and budget have each dropped by one while
            // the trade figures are unchanged. So the rank is taken from the adventuring pool even
            // though a trade skill was ranked last.
            assertArrayEquals(new int[] {before[0] - 1, before[1] - 1, before[2], before[3]}, pools());
        });
    }

    /** The creator's skill page: adventuring ranks spent and budget, trade ranks spent and budget. */
    private static int[] pools() {
        // Uses \s+ between the fields because the screen lines are joined with spaces, so a
        // counter split over two lines still matches.
        Matcher m = Pattern.compile("Skill ranks: (\\d+) of (\\d+)\\s+Trade ranks: (\\d+) of\\s+(\\d+)")
                .matcher(String.join(" ", ClientControl.printScreen()));
        assertTrue(m.find(), String.join("\n", ClientControl.printScreen()));
        // Groups 1 to 4 give adventuring spent, adventuring budget, trade spent and trade budget.
        return IntStream.rangeClosed(1, 4).map(i -> Integer.parseInt(m.group(i))).toArray();
    }

    /**
     * Six pages of Recommended then Next, each checked, and then Recommended once more on the
     * final page, which has no Next.
     */
    private static void toReview() {
        for (int step = 1; step < 7; step++) {
            assertTrue(ClientControl.click("Recommended"));
            assertTrue(ClientControl.click("Next"), "step " + step);
        }
        ClientControl.click("Recommended");
    }

    @Test
    void aRefusedCreateLeavesTheCreatorOpen() {
        ServerPlayer p = Game.newPlayer("CreateLate");
        AsClient.run(p, () -> {
            ClientControl.pressKey("character");
            toReview();
            // A sheet is given on the server after the creator was opened. The CREATE that follows
            // is refused, so the creator stays open and the level-2 sheet is kept.
            CharacterService.quickBuild(p, "pathcraft:human", null, "pathcraft:fighter", 2);
            assertTrue(ClientControl.click("Create Character"));
            Game.session().tick(2);
            assertTrue(Minecraft.m_91087_().f_91080_ instanceof CreationScreen);
            assertEquals(2, CharacterEvents.of(p).sheet().level());
        });
    }

    @Test
    void createRefusesWhatASheetMayNotBe() {
        ServerPlayer p = Game.newPlayer("CreateRefuse");
        CharacterSheet third = QuickBuild.build("pathcraft:human", null, "pathcraft:fighter", 3, true, PathCraftData.characters());
        // CREATE accepts only level 1, so a level-3 sheet is refused with that message.
        assertEquals(List.of("a new character starts at level 1"), create(p, third).messages());
        CharacterSheet first = QuickBuild.build("pathcraft:human", null, "pathcraft:fighter", 1, true, PathCraftData.characters());
        // Scores of 18 in all six exceed what creation allows; the test only requires a refusal
        // with a message and no stored sheet.
        CharacterSheet strong = new CharacterSheet(first.raceId(), first.raceBonus(), new int[] {18, 18, 18, 18, 18, 18},
                first.favoredClass(), first.levels(), first.faith(), first.arcane());
        CharacterActions.Result tooStrong = create(p, strong);
        assertFalse(tooStrong.ok() || tooStrong.messages().isEmpty());
        assertFalse(CharacterEvents.of(p).hasSheet());
        assertTrue(create(p, first).ok());
        // A second valid CREATE is refused once a character exists, so creation cannot replace a
        // sheet.
        assertEquals(List.of("you already have a character"), create(p, first).messages());
    }

    private static CharacterActions.Result create(ServerPlayer p, CharacterSheet sheet) {
        return CharacterActions.handle(p, Action.CREATE, SheetNbt.write(sheet));
    }
}
