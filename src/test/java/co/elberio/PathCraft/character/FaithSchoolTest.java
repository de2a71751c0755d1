/*
 * Checks the SET_FAITH and SET_SCHOOL actions and the setfaith and setschool commands on level 3
 * humans who have chosen neither. A class without a deity or a school is refused. A faith whose
 * domains don't fit the deity is refused, as is a missing deity when philosophies are switched
 * off. The first valid choice is kept, and a second is refused as retraining. The commands replace
 * the choice anyway.
 */
package co.elberio.PathCraft.character;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import co.elberio.PathCraft.Game;
import co.elberio.PathCraft.character.CharacterActions.Action;
import co.elberio.PathCraft.config.PathCraftConfig;
import co.elberio.PathCraft.data.PathCraftData;
import co.elberio.PathCraft.model.CharacterSheet;
import co.elberio.PathCraft.model.CharacterSheet.Arcane;
import co.elberio.PathCraft.model.CharacterSheet.Faith;
import co.elberio.PathCraft.model.QuickBuild;
import net.minecraft.server.level.ServerPlayer;

/** Choosing a faith (SET_FAITH) and an arcane school (SET_SCHOOL), and the commands that set them. */
class FaithSchoolTest {

    /**
     * Removes every player whose name starts with Faith after each test, copying the list first
     * because leaving changes it.
     */
    @AfterEach
    void leave() {
        var server = Game.session().server;
        for (ServerPlayer q : java.util.List.copyOf(server.m_6846_().m_11314_())) {
            if (q.m_36316_().getName().startsWith("Faith")) server.leavePlayer(q);
        }
    }

    /**
     * Builds the sheet with QuickBuild, clears faith and arcane, and installs it with setSheet; it
     * requires an empty error list, so each test starts with nothing chosen.
     */
    private static ServerPlayer uncommitted(String name, String clazz) {
        ServerPlayer p = Game.newPlayer(name);
        CharacterSheet sheet = QuickBuild.build("pathcraft:human", null, clazz, 3, true, PathCraftData.characters());
        assertEquals(List.of(), CharacterService.setSheet(p, sheet.withFaith(null).withArcane(null)));
        return p;
    }

    /**
     * Packs a Faith into action data and returns the handler's messages, which these tests use to
     * read both acceptance and refusal.
     */
    private static List<String> faith(ServerPlayer p, String deity, String... domains) {
        return CharacterActions.handle(p, Action.SET_FAITH, CharacterActions.faithData(new Faith(deity, List.of(domains)))).messages();
    }

    @Test
    void aClericChoosesAFaithOnce() {
        ServerPlayer p = uncommitted("FaithCleric", "pathcraft:cleric");
        assertTrue(CharacterActions.handle(p, Action.SET_SCHOOL, CharacterActions.schoolData(new Arcane("pathcraft:evocation", "")))
                .messages().contains("none of your classes follows a school"));
        // Any message here is a refusal, and the null faith that follows shows nothing was kept.
        assertTrue(!faith(p, "pathcraft:aurel", "pathcraft:sun", "pathcraft:war").isEmpty(), "war is not Aurel's");
        assertNull(CharacterEvents.of(p).sheet().faith());
        // The setting is restored in finally, even if the assertion fails, so later steps and
        // tests see philosophies allowed again.
        PathCraftConfig.ALLOW_PHILOSOPHIES.set(false);
        try {
            assertTrue(faith(p, "", "pathcraft:sun", "pathcraft:war").contains("this world does not allow a philosophy in place of a deity"));
        } finally {
            PathCraftConfig.ALLOW_PHILOSOPHIES.set(true);
        }
        assertEquals(List.of("you follow your faith"), faith(p, "pathcraft:aurel", "pathcraft:sun", "pathcraft:healing"));
        assertEquals(List.of("you already follow a faith, and changing it is a matter for retraining"),
                faith(p, "pathcraft:korvath", "pathcraft:war", "pathcraft:fire"));
        // The command succeeds where the action was just refused, and its reply counts the players
        // changed; the short names korvath, war and fire are stored with the pathcraft: prefix.
        String changed = Game.text(Game.as(p, "pathcraft character FaithCleric setfaith korvath war fire"));
        assertTrue(changed.contains("Set the faith of 1 player(s)"), changed);
        assertEquals(new Faith("pathcraft:korvath", List.of("pathcraft:war", "pathcraft:fire")), CharacterEvents.of(p).sheet().faith());
    }

    @Test
    void aWizardChoosesASchoolOnce() {
        ServerPlayer p = uncommitted("FaithWizard", "pathcraft:wizard");
        // A wizard is refused a faith with the same wording a cleric gets when it asks for a
        // school.
        assertEquals(List.of("none of your classes follows a deity"), faith(p, "pathcraft:aurel", "pathcraft:sun", "pathcraft:healing"));
        assertEquals(List.of("you follow your school"), CharacterActions.handle(p, Action.SET_SCHOOL,
                CharacterActions.schoolData(new Arcane("pathcraft:evocation", "pathcraft:necromancy"))).messages());
        assertEquals(new Arcane("pathcraft:evocation", "pathcraft:necromancy"), CharacterEvents.of(p).sheet().arcane());
        assertEquals(List.of("you already follow a school, and changing it is a matter for retraining"),
                CharacterActions.handle(p, Action.SET_SCHOOL, CharacterActions.schoolData(new Arcane("pathcraft:illusion", ""))).messages());
        // Naming evocation twice is refused, and the refusal reply starts with the player's name
        // and a colon.
        String bad = Game.text(Game.as(p, "pathcraft character FaithWizard setschool evocation evocation"));
        assertTrue(bad.startsWith("FaithWizard: "), bad);
        // Unlike the action, this command replaces a school already chosen.
        Game.as(p, "pathcraft character FaithWizard setschool illusion");
        assertEquals(new Arcane("pathcraft:illusion", ""), CharacterEvents.of(p).sheet().arcane());
    }
}
