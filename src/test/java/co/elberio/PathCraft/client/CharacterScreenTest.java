/*
 * Checks the character screen, its tabs and the screens it leads to. The client is driven as a
 * joined player, and the text drawn on screen is compared with the server's state. clientCopy()
 * reads the character of the client's own player, so the checks show what CharacterSync has
 * delivered and not the server object. Waits of 11 ticks let changes made by commands reach that
 * copy before the screen is read.
 */
package co.elberio.PathCraft.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import co.elberio.PathCraft.Game;
import co.elberio.PathCraft.character.CharacterEvents;
import co.elberio.PathCraft.character.CharacterService;
import co.elberio.PathCraft.data.PathCraftData;
import co.elberio.PathCraft.model.CharacterSheet;
import co.elberio.PathCraft.model.QuickBuild;
import co.elberio.PathCraft.character.PlayerCharacter;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.client.ClientControl;

/** The character screen and its sub-screens, over the client copy CharacterSync keeps in step. */
class CharacterScreenTest {

    /**
     * Makes the Sheet-prefixed players leave, iterating over a copy because the player list
     * changes as they go.
     */
    @AfterEach
    void leave() {
        var server = Game.session().server;
        for (ServerPlayer q : java.util.List.copyOf(server.m_6846_().m_11314_())) {
            if (q.m_36316_().getName().startsWith("Sheet")) server.leavePlayer(q);
        }
    }

    /**
     * Joins the printed screen lines with newlines, so the result can be searched and shown in
     * failure messages.
     */
    private static String screen() {
        return String.join("\n", ClientControl.printScreen());
    }

    private static PlayerCharacter clientCopy() {
        return CharacterEvents.of(Minecraft.m_91087_().f_91074_);
    }

    @Test
    void theSheetItsTabsAndSubScreensFollowTheServer() {
        ServerPlayer p = Game.newPlayer("SheetReader");
        AsClient.run(p, () -> {
            Game.as(p, "pathcraft character SheetReader build human cleric 3");
            // With autolevel off, the added xp stays as a pending level instead of raising the
            // level, so the level is still 3 after 2000 more xp. The total of 3000 shows the build
            // started with 1000.
            Game.as(p, "pathcraft character SheetReader autolevel false");
            Game.as(p, "pathcraft character SheetReader addxp 2000");
            Game.session().tick(11);
            assertEquals(3, clientCopy().sheet().level());
            assertEquals(3000, clientCopy().xp());
            ClientControl.pressKey("character");
            String sheet = screen();
            assertTrue(sheet.contains("SheetReader: Human Cleric 3") && sheet.contains("Faith: Aurel"), sheet);
            assertTrue(ClientControl.click("Skills"));
            assertTrue(screen().contains("Heal: +"), screen());
            assertTrue(ClientControl.click("Feats"));
            ClientControl.click("Levels");
            // Taking the pending level through the Levels tab raises the server sheet to 4, and
            // the client copy follows after the wait.
            assertTrue(ClientControl.click("Take 1 pending levels"), screen());
            Game.session().tick(11);
            assertEquals(4, CharacterEvents.of(p).sheet().level());
            assertEquals(4, clientCopy().sheet().level());
            ClientControl.click("Levels");
            assertTrue(ClientControl.click("Level 4 Cleric"), screen());
            assertTrue(Minecraft.m_91087_().f_91080_ instanceof LevelScreen, screen());
            // Reopens the character screen directly to continue from the Spells tab.
            Minecraft.m_91087_().m_91152_(new CharacterScreen());
            ClientControl.click("Spells");
            // The mouse sits at 100,100 over the list. Rendering before each of the 20 upward
            // scrolls lets the list lay out, so the Prepare button scrolls into view.
            ClientControl.moveMouse(100, 100);
            for (int i = 0; i < 20; i++) {
                ClientControl.renderScreen();
                ClientControl.scroll(-1);
            }
            assertTrue(ClientControl.click("Prepare"), screen());
            assertTrue(Minecraft.m_91087_().f_91080_ instanceof PrepareScreen, screen());
        });
    }

    @Test
    void aSorcererIsToldOfTheSpellsItMayLearn() {
        ServerPlayer p = Game.newPlayer("SheetSorcerer");
        AsClient.run(p, () -> {
            // A level-1 sorcerer given 200 xp and then takelevels reaches level 2. The Levels tab
            // must report one new spell to learn, and the regex allows any text between the class
            // and the count.
            Game.as(p, "pathcraft character SheetSorcerer build elf sorcerer 1");
            Game.as(p, "pathcraft character SheetSorcerer addxp 200");
            Game.as(p, "pathcraft character SheetSorcerer takelevels");
            Game.session().tick(11);
            ClientControl.pressKey("character");
            ClientControl.click("Levels");
            assertTrue(String.join(" ", ClientControl.printScreen()).matches("(?s).*Level 2 Sorcerer .*, 1 spell.*"), screen());
        });
    }

    @Test
    void theFaithAndSchoolScreensSendTheChoice() {
        ServerPlayer cleric = Game.newPlayer("SheetCleric");
        AsClient.run(cleric, () -> {
            // The cleric is built with no faith, so the sheet offers Choose Faith. Picking Aurel
            // with the Sun and Healing domains must reach the server as exactly those ids, in that
            // order.
            CharacterService.setSheet(cleric, QuickBuild.build("pathcraft:human", null, "pathcraft:cleric", 3, true,
                    PathCraftData.characters()).withFaith(null));
            Game.session().tick(11);
            ClientControl.pressKey("character");
            assertTrue(ClientControl.click("Choose Faith"));
            assertTrue(Minecraft.m_91087_().f_91080_ instanceof FaithScreen);
            ClientControl.click("Aurel");
            assertTrue(ClientControl.click("[ ] Sun") && ClientControl.click("[ ] Healing"), screen());
            ClientControl.click("Follow");
            Game.session().tick(1);
            assertEquals(new CharacterSheet.Faith("pathcraft:aurel", List.of("pathcraft:sun", "pathcraft:healing")),
                    CharacterEvents.of(cleric).sheet().faith());
        });
        ServerPlayer wizard = Game.newPlayer("SheetWizard");
        AsClient.run(wizard, () -> {
            // The wizard is built with no arcane choice, so Choose School appears. Studying
            // Evocation stores the evocation id with an empty second field.
            CharacterService.setSheet(wizard, QuickBuild.build("pathcraft:human", null, "pathcraft:wizard", 3, true,
                    PathCraftData.characters()).withArcane(null));
            Game.session().tick(11);
            ClientControl.pressKey("character");
            assertTrue(ClientControl.click("Choose School"));
            assertTrue(Minecraft.m_91087_().f_91080_ instanceof SchoolScreen);
            ClientControl.click("Evocation");
            ClientControl.click("Study");
            Game.session().tick(1);
            assertEquals(new CharacterSheet.Arcane("pathcraft:evocation", ""), CharacterEvents.of(wizard).sheet().arcane());
        });
    }
}
