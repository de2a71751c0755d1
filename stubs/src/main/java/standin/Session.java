// Stand-in for the game itself: one singleplayer session with the mods installed, as the launcher and the tests
// play it (load the mods, start the integrated server on the shipped data, join the local player, type and click).
package standin;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.client.ClientControl;
import net.minecraftforge.fml.config.ModConfig;
import standin.textmodel.TextModelServer;

public final class Session {
    public final MinecraftServer server;
    /** The local player's server copy; after a respawn, the new player made in its place. */
    public ServerPlayer player;
    private final TextModelServer model;
    private int chatSeen;
    private Component actionBar;
    private List<String> screen = List.of();

    private Session(MinecraftServer server, ServerPlayer player, TextModelServer model) {
        this.server = server;
        this.player = player;
        this.model = model;
    }

    /** Starts singleplayer in this game folder: mods loaded, server started, the local player joined. */
    public static Session start(Path gameDir) throws java.io.IOException {
        System.setProperty("pathcraft.gameDir", gameDir.toAbsolutePath().toString());
        TextModelServer model = new TextModelServer(0);
        String endpoint = model.start();
        standin.levelledworld.LevelledWorldHost.install(); // LevelledWorld's host, when the run has that mod
        ClientControl.load();
        qouteall.q_misc_util.DimensionHost.install(); // Immersive Portals' host, when the run has that mod
        vazkii.patchouli.PatchouliHost.install(); // Patchouli's guide book item, when the run has that mod
        // The wish's text model is the stand-in on this machine.
        for (ModConfig config : ModConfig.configs()) {
            if (config.getConfigData() != null && config.getConfigData().contains("wish.endpoint")) {
                config.getConfigData().set("wish.endpoint", endpoint);
            }
        }
        MinecraftServer server = new MinecraftServer(gameDir.toAbsolutePath(), 0L);
        server.start();
        ServerPlayer player = server.joinPlayer("Player");
        Session session = new Session(server, player, model);
        session.tick(1);
        return session;
    }

    /** One line of input, as the launcher reads it; returns what the player was shown. */
    public List<String> run(String line) {
        String text = line.strip();
        String word = text.split(" ", 2)[0].toLowerCase(Locale.ROOT);
        String rest = text.contains(" ") ? text.substring(text.indexOf(' ') + 1) : "";
        List<String> out = new ArrayList<>();
        if (text.startsWith("/")) {
            server.m_129892_().m_230957_(player.m_20203_(), text.substring(1));
            tick(1);
        } else if (word.equals("press")) {
            if (!ClientControl.pressKey(rest)) out.add("(no key " + rest + ")");
        } else if (word.equals("click")) {
            if (!ClientControl.click(rest)) out.add("(nothing to click: " + rest + ")");
            tick(1);
        } else if (word.equals("type")) {
            ClientControl.type(rest);
        } else if (word.equals("screen")) {
            screen = List.of();
        } else if (word.equals("wait")) {
            tick(rest.isEmpty() ? 1 : Integer.parseInt(rest.strip()));
        } else if (!text.isEmpty()) {
            out.add("(words: /command, press <key>, click <label>, type <text>, screen, wait <ticks>)");
        }
        out.addAll(shown());
        return out;
    }

    /** Lets ticks pass on the server and the client. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
            ClientControl.tick();
        }
        follow();
    }

    /** After a respawn the session plays the new player the server made in the old one's place. */
    private void follow() {
        ServerPlayer now = server.m_6846_().m_11259_(player.m_20148_());
        if (now == null || now == player) return;
        player = now;
        chatSeen = 0;
    }

    /** What the player was shown since the last call: chat lines, the action bar, the screen when it changed. */
    public List<String> shown() {
        follow();
        List<String> out = new ArrayList<>();
        while (chatSeen < player.chat.size()) out.add(player.chat.get(chatSeen++).getString());
        if (player.actionBar != null && player.actionBar != actionBar) out.add("[action bar] " + player.actionBar.getString());
        actionBar = player.actionBar;
        List<String> now = ClientControl.printScreen();
        if (!now.equals(screen)) out.addAll(now.isEmpty() ? List.of("(screen closed)") : now);
        screen = now;
        return out;
    }

    /** Stops the server cleanly (stop events fire) and the stand-in model. */
    public void stop() {
        server.stop();
        model.stop();
    }
}
