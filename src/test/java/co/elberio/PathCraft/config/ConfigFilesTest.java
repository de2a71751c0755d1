/*
 * Checks that the mod's three registered configs and a server-default copy under defaultconfigs
 * are on disk with the expected default values, and that writing the default copy again leaves an
 * edited copy alone. Both tests reach the game through Game.session(). The second test edits the
 * shared copy and restores it in finally, so the first test still reads defaults whatever order
 * the two run in.
 */
package co.elberio.PathCraft.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import co.elberio.PathCraft.Game;
import net.minecraftforge.fml.config.ModConfig;

/** The server, wish and client configs are written with their defaults, and the default server copy. */
class ConfigFilesTest {

    private static Path gameDir() {
        return Game.session().server.gameDir();
    }

    @Test
    void theThreeConfigsAndTheDefaultServerCopyAreWritten() throws IOException {
        // Called only for its side effect, so the session and server exist and the configs are
        // written before the loop reads them.
        gameDir();
        Map<ModConfig.Type, String> files = new EnumMap<>(ModConfig.Type.class);
        for (ModConfig config : ModConfig.configs()) {
            if (config.getModId().equals("pathcraft")) {
                // Keyed by type, so two configs of one type would collapse into one entry and the
                // size check below would fail.
                files.put(config.getType(), Files.readString(config.getConfigData().getNioPath()));
            }
        }
        // Exactly one each of SERVER, COMMON and CLIENT; the message lists the types that were
        // found.
        assertEquals(3, files.size(), files.keySet().toString());
        String server = files.get(ModConfig.Type.SERVER);
        assertTrue(server.contains("levelCap = 20") && server.contains("respecCost = \"LEVEL\""), server);
        assertTrue(files.get(ModConfig.Type.COMMON).contains("endpoint = "));
        assertTrue(files.get(ModConfig.Type.CLIENT).contains("sensePosition = \"TOP\""));
        String copy = Files.readString(gameDir().resolve("defaultconfigs/pathcraft-server.toml"));
        assertTrue(copy.contains("levelCap = 20") && copy.contains("pointBuy = 20"), copy);
    }

    @Test
    void anEditedDefaultCopyIsKept() throws IOException {
        Path copy = gameDir().resolve("defaultconfigs/pathcraft-server.toml");
        String before = Files.readString(copy);
        Files.writeString(copy, before.replace("levelCap = 20", "levelCap = 12"));
        try {
            // Runs the copy writer directly; the file already exists, so it must keep the edited
            // levelCap of 12.
            DefaultConfigs.writeIfMissing(PathCraftConfig.SPEC, "pathcraft-server.toml");
            assertTrue(Files.readString(copy).contains("levelCap = 12"));
        } finally {
            Files.writeString(copy, before);
        }
    }
}
