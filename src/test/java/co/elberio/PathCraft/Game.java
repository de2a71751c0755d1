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

    /** A fresh player joined to the running server, for tests that must not share the local player's state. */
    public static ServerPlayer newPlayer(String name) {
        return session().server.joinPlayer(name);
    }

    /** Runs a command as this player (permission as the player has it) and returns the chat lines it was shown. */
    public static List<String> as(ServerPlayer player, String command) {
        int seen = player.chat.size();
        session().server.m_129892_().m_230957_(player.m_20203_(), command);
        session().tick(1);
        return player.chat.subList(seen, player.chat.size()).stream().map(c -> c.getString()).toList();
    }

    /** The shown lines joined, for contains checks. */
    public static String text(List<String> lines) {
        return String.join("\n", lines);
    }
}
