// Stand-in for WTHIT 8, host side: loads the waila_plugins.json client plugins, records their bodies, builds tooltips.
package mcp.mobius.waila;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import mcp.mobius.waila.api.IBlockAccessor;
import mcp.mobius.waila.api.IBlockComponentProvider;
import mcp.mobius.waila.api.IClientRegistrar;
import mcp.mobius.waila.api.IEntityAccessor;
import mcp.mobius.waila.api.IEntityComponentProvider;
import mcp.mobius.waila.api.IPluginConfig;
import mcp.mobius.waila.api.IWailaClientPlugin;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.fml.ModList;

public final class WthitHost {
    /** The client plugins loaded, by plugin id. */
    public static final Map<String, IWailaClientPlugin> PLUGINS = new LinkedHashMap<>();
    /** Entity bodies with the class each was registered for. */
    public static final Map<IEntityComponentProvider, Class<?>> ENTITY = new LinkedHashMap<>();
    /** Block bodies with the class each was registered for. */
    public static final Map<IBlockComponentProvider, Class<?>> BLOCK = new LinkedHashMap<>();

    /**
     * An empty config here, while WTHIT passes providers a config that answers the player's option
     * lookups.
     */
    private static final IPluginConfig CONFIG = new IPluginConfig() {
    };

    private WthitHost() {
    }

    /** Loads the plugins and calls their registration when WTHIT is present (once). */
    public static void start() {
        if (!ModList.get().isLoaded("wthit") || !PLUGINS.isEmpty()) return;
        try {
            for (URL url : Collections.list(WthitHost.class.getClassLoader().getResources("waila_plugins.json"))) {
                try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject plugins = JsonParser.parseReader(r).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> e : plugins.entrySet()) {
                        JsonObject entry = e.getValue().getAsJsonObject();
                        JsonObject points = entry.has("entrypoints") ? entry.getAsJsonObject("entrypoints") : null;
                        if (points == null || !points.has("client")) continue;
                        String name = points.get("client").getAsString();
                        PLUGINS.put(e.getKey(), (IWailaClientPlugin) Class.forName(name).getDeclaredConstructor()
                                .newInstance());
                    }
                }
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Could not load the WTHIT plugins", e);
        }
        IClientRegistrar registrar = new IClientRegistrar() {
            @Override
            public <T> void body(IEntityComponentProvider provider, Class<T> type) {
                ENTITY.put(provider, type);
            }

            @Override
            public <T> void body(IBlockComponentProvider provider, Class<T> type) {
                BLOCK.put(provider, type);
            }
        };
        for (IWailaClientPlugin plugin : PLUGINS.values()) plugin.register(registrar);
    }

    /** The body lines of the tooltip of an entity the player looks at. */
    public static List<String> entityTooltip(Player player, Entity entity) {
        List<String> lines = new ArrayList<>();
        IEntityAccessor accessor = new IEntityAccessor() {
            @Override
            public Player getPlayer() {
                return player;
            }

            @Override
            @SuppressWarnings("unchecked")
            public <T extends Entity> T getEntity() {
                return (T) entity;
            }
        };
        ENTITY.forEach((provider, type) -> {
            // Only body providers run here, in the order they were registered; WTHIT also runs
            // head and tail providers and orders all of them by priority.
            if (type.isInstance(entity)) provider.appendBody(line -> lines.add(line.getString()), accessor, CONFIG);
        });
        return lines;
    }

    /** The body lines of the tooltip of a block the player looks at. */
    public static List<String> blockTooltip(Player player, BlockState state) {
        List<String> lines = new ArrayList<>();
        IBlockAccessor accessor = new IBlockAccessor() {
            @Override
            public Player getPlayer() {
                return player;
            }

            @Override
            public BlockState getBlockState() {
                return state;
            }
        };
        BLOCK.forEach((provider, type) -> {
            if (type.isInstance(state.m_60734_())) provider.appendBody(line -> lines.add(line.getString()), accessor, CONFIG);
        });
        return lines;
    }
}
