/*
 * Adds lines from Readings to WTHIT tooltip bodies: entities get their studied-creature lines
 * followed by their mount lines, and blocks matched as CropBlock get crop lines for the looking
 * player. Each provider passes the lines on in the order Readings returns them and adds nothing
 * else.
 */
package co.elberio.PathCraft.client.compat.wthit;

import co.elberio.PathCraft.client.compat.Readings;

import mcp.mobius.waila.api.IBlockAccessor;
import mcp.mobius.waila.api.IBlockComponentProvider;
import mcp.mobius.waila.api.IClientRegistrar;
import mcp.mobius.waila.api.IEntityAccessor;
import mcp.mobius.waila.api.IEntityComponentProvider;
import mcp.mobius.waila.api.IPluginConfig;
import mcp.mobius.waila.api.ITooltip;
import mcp.mobius.waila.api.IWailaClientPlugin;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.CropBlock;

/**
 * WTHIT integration: adds the lines from {@link Readings} to entity tooltips
 * (studied creature, then mount) and to crop block tooltips.
 */
public class PathCraftWthitPlugin implements IWailaClientPlugin {

    @Override
    public void register(IClientRegistrar registrar) {
        // Registering against the base Entity class makes this provider run for entities of any
        // type; when Readings returns an empty list, the tooltip is left unchanged.
        registrar.body(new EntityBody(), Entity.class);
        registrar.body(new CropBody(), CropBlock.class);
    }

    private static final class EntityBody implements IEntityComponentProvider {
        @Override
        public void appendBody(ITooltip tooltip, IEntityAccessor accessor, IPluginConfig config) {
            for (Component line : Readings.studied(accessor.getEntity())) {
                tooltip.addLine(line);
            }
            // Mount lines are added after the studied lines, so they appear below them.
            for (Component line : Readings.mount(accessor.getPlayer(), accessor.getEntity())) {
                tooltip.addLine(line);
            }
        }
    }

    private static final class CropBody implements IBlockComponentProvider {
        @Override
        public void appendBody(ITooltip tooltip, IBlockAccessor accessor, IPluginConfig config) {
            // Only the looking player and the block state reach Readings; neither the block
            // position nor the world is passed.
            for (Component line : Readings.crop(accessor.getPlayer(), accessor.getBlockState())) {
                tooltip.addLine(line);
            }
        }
    }
}
