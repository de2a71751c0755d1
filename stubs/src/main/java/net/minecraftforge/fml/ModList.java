// Stand-in for Minecraft Forge 47 (1.20.1): ModList, the mods present: minecraft, forge, every mod whose
// META-INF/mods.toml is on the class path, and the ids a run names in the system property pathcraft.mods
// (comma separated, e.g. jei,jade).
package net.minecraftforge.fml;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraftforge.forgespi.language.IModInfo;

public class ModList {
    private record ModInfo(String getModId, String getDisplayName, String getVersion) implements IModInfo {}

    private static ModList instance;
    private final Map<String, IModInfo> mods = new LinkedHashMap<>();

    private ModList() {
        // minecraft and forge always appear here with these fixed versions, whatever game is
        // running; Forge reports the loaded ones.
        add(new ModInfo("minecraft", "Minecraft", "1.20.1"));
        add(new ModInfo("forge", "Forge", "47.0.0"));
        try {
            Enumeration<URL> tomls = ModList.class.getClassLoader().getResources("META-INF/mods.toml");
            while (tomls.hasMoreElements()) {
                try (Reader r = new InputStreamReader(tomls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    List<Config> entries = new TomlParser().parse(r).get("mods");
                    if (entries == null) continue;
                    for (Config m : entries) {
                        String id = m.get("modId");
                        add(new ModInfo(id, m.getOrElse("displayName", id), m.getOrElse("version", "0")));
                    }
                }
            }
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        for (String id : System.getProperty("pathcraft.mods", "").split(","))
            if (!id.isBlank()) add(new ModInfo(id.trim(), id.trim(), "0"));
    }

    private void add(IModInfo info) {
        mods.putIfAbsent(info.getModId(), info);
    }

    /**
     * Built on the first call from the class path and system property; Forge's ModList.get()
     * returns the list FML built during loading.
     */
    public static synchronized ModList get() {
        if (instance == null) instance = new ModList();
        return instance;
    }

    public boolean isLoaded(String modId) {
        return mods.containsKey(modId);
    }

    public List<IModInfo> getMods() {
        return Collections.unmodifiableList(new ArrayList<>(mods.values()));
    }
}
