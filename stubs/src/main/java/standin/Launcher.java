// Stand-in for the game's launcher: starts singleplayer with the mods installed, then plays it from standard
// input, one line at a time, and prints what the player is shown.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

public final class Launcher {
    private Launcher() {}

    /** Usage: Launcher [gameDir]  (default: run) */
    public static void main(String[] args) throws Exception {
        Session session = Session.start(Path.of(args.length > 0 ? args[0] : "run"));
        session.shown().forEach(System.out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            System.out.println("> " + line);
            session.run(line).forEach(System.out::println);
        }
        session.stop();
        System.exit(0);
    }
}
