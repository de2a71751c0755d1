package co.elberio.PathCraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import standin.Session;

/**
 * The one game the tests play, booted once per test run through the launcher's own session: the mod
 * loaded, the integrated server started on the shipped data, the local player joined.
 */
public final class Game {

    private static Session session;

    private Game() {}

    public static synchronized Session session() {
        if (session == null) {
            try {
                session = Session.start(Files.createTempDirectory("pathcraft-test"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return session;
    }

    /** The local player (the one the input lines act as). */
    public static ServerPlayer player() {
        return session().player;
    }

    /** One input line as the launcher takes it; returns what the player was shown. */
    public static List<String> run(String line) {
        return session().run(line);
    }

    /** The shown lines joined, for contains checks. */
    public static String text(List<String> lines) {
        return String.join("\n", lines);
    }
}
