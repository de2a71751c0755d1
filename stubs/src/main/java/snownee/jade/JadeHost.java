// Stand-in for Jade 11, host side: loads @WailaPlugin classes, records their providers, builds tooltips.
package snownee.jade;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.ClientControl;
import net.minecraftforge.fml.ModList;
import snownee.jade.api.BlockAccessor;
import snownee.jade.api.EntityAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IEntityComponentProvider;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import snownee.jade.api.config.IPluginConfig;

public final class JadeHost {
    /** The plugins loaded. */
    public static final List<IWailaPlugin> PLUGINS = new ArrayList<>();
    /** Entity providers with the entity class each was registered for. */
    public static final Map<IEntityComponentProvider, Class<? extends Entity>> ENTITY = new LinkedHashMap<>();
    /** Block providers with the block class each was registered for. */
    public static final Map<IBlockComponentProvider, Class<? extends Block>> BLOCK = new LinkedHashMap<>();

    private static final IPluginConfig CONFIG = new IPluginConfig() {
    };

    private JadeHost() {
    }

    /** Loads the plugins and calls their client registration when Jade is present (once). */
    public static void start() {
        if (!ModList.get().isLoaded("jade") || !PLUGINS.isEmpty()) return;
        // The annotation's value is not checked here; Jade skips a plugin whose named mod is not
        // loaded.
        for (Class<?> c : ClientControl.annotated(WailaPlugin.class)) {
            try {
                PLUGINS.add((IWailaPlugin) c.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not make Jade plugin " + c.getName(), e);
            }
        }
        IWailaClientRegistration registration = new IWailaClientRegistration() {
            @Override
            public void registerEntityComponent(IEntityComponentProvider provider, Class<? extends Entity> type) {
                // This map is keyed by provider, so registering one provider for a second class
                // replaces the first, whereas Jade keeps it for each class.
                ENTITY.put(provider, type);
            }

            @Override
            public void registerBlockComponent(IBlockComponentProvider provider, Class<? extends Block> type) {
                BLOCK.put(provider, type);
            }
        };
        for (IWailaPlugin plugin : PLUGINS) plugin.registerClient(registration);
    }

    /** The lines the providers add to the tooltip of an entity the player looks at. */
    public static List<String> entityTooltip(Player player, Entity entity) {
        List<String> lines = new ArrayList<>();
        EntityAccessor accessor = new EntityAccessor() {
            @Override
            public Entity getEntity() {
                return entity;
            }

            @Override
            public Player getPlayer() {
                return player;
            }
        };
        ENTITY.forEach((provider, type) -> {
            if (type.isInstance(entity)) provider.appendTooltip(line -> lines.add(line.getString()), accessor, CONFIG);
        });
        return lines;
    }

    /** The lines the providers add to the tooltip of a block the player looks at. */
    public static List<String> blockTooltip(Player player, BlockState state) {
        List<String> lines = new ArrayList<>();
        BlockAccessor accessor = new BlockAccessor() {
            @Override
            public BlockState getBlockState() {
                return state;
            }

            @Override
            public Player getPlayer() {
                return player;
            }
        };
        // Providers run in registration order here; Jade orders them by priority.
        BLOCK.forEach((provider, type) -> {
            if (type.isInstance(state.m_60734_())) {
                provider.appendTooltip(line -> lines.add(line.getString()), accessor, CONFIG);
            }
        });
        return lines;
    }
}
