/*
 * Feeds Jade the crop lines built by Readings.crop for each block this provider is registered on.
 * Nothing is added unless the player has one of the two crop features and the block state gives a
 * growth stage.
 */
package co.elberio.PathCraft.client.compat.jade;

import co.elberio.PathCraft.client.compat.Readings;

import java.util.Objects;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.config.IPluginConfig;

/** Jade tooltip lines for crops: whether the plant is still growing or ripe. */
enum CropReadingProvider implements IBlockComponentProvider {
    INSTANCE;

    /**
     * Jade identifies this provider by this id. requireNonNull makes class initialisation fail if
     * the parse gives null.
     */
    private static final ResourceLocation UID = Objects.requireNonNull(
            ResourceLocation.m_135820_("pathcraft:crop_reading"));

    @Override
    public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
        // Lines are appended in order. An empty list leaves the tooltip as it was.
        for (Component line : Readings.crop(accessor.getPlayer(), accessor.getBlockState())) {
            tooltip.add(line);
        }
    }

    @Override
    public ResourceLocation getUid() {
        return UID;
    }
}
