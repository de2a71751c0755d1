/*
 * Hooks the single entity provider and the single crop provider into Jade's client registration.
 */
package co.elberio.PathCraft.client.compat.jade;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.CropBlock;

import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;

/** Registers PathCraft's tooltip providers for entities and crop blocks. */
@WailaPlugin
public class PathCraftJadePlugin implements IWailaPlugin {
    @Override
    public void registerClient(IWailaClientRegistration registration) {
        // Registered on Entity.class, so every entity reaches the provider. Readings does the
        // filtering.
        registration.registerEntityComponent(EntityReadingProvider.INSTANCE, Entity.class);
        // Only blocks of CropBlock or its subclasses get the crop lines.
        registration.registerBlockComponent(CropReadingProvider.INSTANCE, CropBlock.class);
    }
}
