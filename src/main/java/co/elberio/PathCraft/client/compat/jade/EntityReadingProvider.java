/*
 * Feeds Jade an entity's lines in a fixed order: studied values first, then mount attributes. Each
 * part comes from Readings and may add nothing.
 */
package co.elberio.PathCraft.client.compat.jade;

import co.elberio.PathCraft.client.compat.Readings;

import java.util.Objects;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import snownee.jade.api.EntityAccessor;
import snownee.jade.api.IEntityComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.config.IPluginConfig;

/** Jade tooltip lines for entities: studied values and, for a mount, its attributes. */
enum EntityReadingProvider implements IEntityComponentProvider {
    INSTANCE;

    private static final ResourceLocation UID = Objects.requireNonNull(
            ResourceLocation.m_135820_("pathcraft:entity_reading"));

    @Override
    public void appendTooltip(ITooltip tooltip, EntityAccessor accessor, IPluginConfig config) {
        // When nothing is remembered for this entity and passive study is on, Readings.studied may
        // only request a study. An early look can then show no lines, and later looks show
        // whatever StudyMemory holds.
        for (Component line : Readings.studied(accessor.getEntity())) {
            tooltip.add(line);
        }
        // Adds lines only for an AbstractHorse, and only when the player has the horse_sense
        // feature.
        for (Component line : Readings.mount(accessor.getPlayer(), accessor.getEntity())) {
            tooltip.add(line);
        }
    }

    @Override
    public ResourceLocation getUid() {
        return UID;
    }
}
