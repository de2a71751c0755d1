/*
 * Covers loading the mod's data: the shipped pack's counts and the debug validate report, then a
 * /reload that also reads a temporary pack from the directory in the pathcraft.dataDir property.
 * The reload test captures System.err to read the skip messages and counts sync listener calls. It
 * undoes the property, the stream and the listener in finally before asserting. A last reload, run
 * after the property is cleared, drops the extra pack so the skill count is back to 24. Players
 * whose names start with Data are removed after each test.
 */
package co.elberio.PathCraft.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import co.elberio.PathCraft.Game;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/** The data pack loads on start and /reload, bad files are skipped and logged, validate reports. */
class DataPackTest {

    @AfterEach
    void leave() {
        var server = Game.session().server;
        // Copies the list first because leavePlayer changes the server's player list while it is
        // walked.
        for (ServerPlayer q : java.util.List.copyOf(server.m_6846_().m_11314_())) {
            if (q.m_36316_().getName().startsWith("Data")) server.leavePlayer(q);
        }
    }

    @Test
    void shippedDataLoadsAndValidates() {
        Game.session();
        // 24 skills and 12 classes are the shipped counts; the reload test expects 25 once one
        // pack skill is added.
        assertEquals(24, PathCraftData.characters().skills().size());
        assertEquals(12, PathCraftData.characters().classes().size());
        assertTrue(PathCraftData.listedMobStats(new ResourceLocation("minecraft", "zombie")).isPresent());
        assertTrue(PathCraftData.syncedText().get("spells").containsKey("pathcraft:fireball"));
        String validate = Game.text(Game.as(Game.newPlayer("DataValidate"), "pathcraft debug validate"));
        assertTrue(validate.contains("Character data is consistent: 5 races, 12 classes, 80 feats, 24 skills"), validate);
    }

    @Test
    void reloadTakesAnExtraPackSkippingBrokenFiles() throws IOException {
        Path pack = Files.createTempDirectory("pathcraft-pack");
        Path root = pack.resolve("data/testpack/pathcraft");
        // One file per case: juggling is valid, secret has a category that gets it skipped, torn
        // is cut off mid-JSON, bad is a mob stats entry with only an entity, and lost is a shipped
        // deity pointed at a domain that doesn't exist, which loads but fails validation.
        write(root.resolve("skills/juggling.json"), "{\"ability\":\"dex\"}");
        write(root.resolve("skills/secret.json"), "{\"ability\":\"dex\",\"category\":\"secret\"}");
        write(root.resolve("skills/torn.json"), "{\"ability\":");
        write(root.resolve("mob_stats/bad.json"), "{\"entity\":\"minecraft:pig\"}");
        // Reads the shipped aurel deity from the classpath so the copy differs only in its domain.
        write(root.resolve("deities/lost.json"), new String(DataPackTest.class.getResourceAsStream(
                "/data/pathcraft/pathcraft/deities/aurel.json").readAllBytes()).replace("pathcraft:sun", "testpack:nowhere"));
        ServerPlayer p = Game.newPlayer("DataReload");
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Set before the reload so the loader reads the temp pack on top of the shipped data.
        System.setProperty("pathcraft.dataDir", pack.toString());
        String validate;
        java.util.concurrent.atomic.AtomicInteger synced = new java.util.concurrent.atomic.AtomicInteger();
        Runnable onSynced = synced::incrementAndGet;
        PathCraftData.onSynced(onSynced);
        try {
            // Autoflush so every logged line is in the buffer when it is read after System.err is
            // restored.
            System.setErr(new PrintStream(log, true));
            Game.as(p, "reload");
            // Validate runs while the extra pack is loaded, so its report covers testpack:lost.
            validate = Game.text(Game.as(p, "pathcraft debug validate"));
        } finally {
            System.setErr(err);
            System.clearProperty("pathcraft.dataDir");
            PathCraftData.removeSyncListener(onSynced);
        }
        String logged = log.toString();
        try {
            assertTrue(PathCraftData.characters().skill("testpack:juggling").isPresent());
            assertFalse(PathCraftData.characters().skill("testpack:secret").isPresent());
            // 24 shipped plus juggling; secret and torn are not counted.
            assertEquals(25, PathCraftData.characters().skills().size());
            assertTrue(logged.contains("Skipping skills file testpack:secret"), logged);
            assertTrue(logged.contains("testpack:torn"), logged);
            assertTrue(logged.contains("Skipping mob_stats file testpack:bad"), logged);
            assertTrue(PathCraftData.syncedText().get("skills").containsKey("testpack:juggling"));
            assertTrue(synced.get() > 0, "the reload's data reached the client (SyncDataPacket)");
            assertTrue(validate.contains("testpack:lost: domain testpack:nowhere doesn't exist"), validate);
        } finally {
            // Reloads without the property to drop the test pack whether or not the assertions
            // passed.
            Game.as(p, "reload");
        }
        assertEquals(24, PathCraftData.characters().skills().size());
    }

    private static void write(Path file, String text) throws IOException {
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }
}
